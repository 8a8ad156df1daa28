/*
 * Asks the server for the user's write data and hands the result to the listener as a list. The
 * bound account's openId is sent as a URL parameter, and there is no post body. The "value" field
 * of the reply, a JSON array held as a string, is turned into the list by Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelWriteData;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWriteData extends HttpRequestBaseTask<List<ModelWriteData>> {

    public static void runTask(OnHttpRequestListener<List<ModelWriteData>> listener) {
        HttpGetWriteData task = new HttpGetWriteData();
        // The openId is added only for a bound account, so an unbound user's request is sent
        // without any user parameter.
        if (BusinessUtil.isBindAccount()) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/Novel/v3/getWriteData.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        // With no listener, nothing is parsed at all.
        if (mListener != null) {
            Type type = new TypeToken<List<ModelWriteData>>() {
            }.getType();
            List<ModelWriteData> valueArr = new ArrayList<ModelWriteData>();
            Gson gson = new Gson();
            // If "value" is missing or cannot be parsed, the exception is only logged and the
            // empty list stays in place, so the listener still gets a success call.
            try {
                valueArr = gson.fromJson(jobj.getString("value"), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListener.responseSuccess(valueArr, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
