/*
 * Fetches the signed-in user's payment history as a list of ModelPayHistory. runTask adds openId
 * only when user info exists, so a signed-out call sends no parameters at all. parseJson decodes
 * the "value" array with Gson and passes only the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPayHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPayHistoryList extends HttpRequestBaseTask<List<ModelPayHistory>> {

    public static void runTask(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPayHistory>> listener){
        HttpGetPayHistoryList task = new HttpGetPayHistoryList();
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getPayHistoryList.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        Type type = new TypeToken<List<ModelPayHistory>>() {
        }.getType();
        List<ModelPayHistory> list = new ArrayList<ModelPayHistory>();
        Gson gson = new Gson();
        // A missing "value" key or malformed JSON is caught and printed, so the listener still
        // receives the empty list created above instead of an error.
        try {
            list = gson.fromJson(result.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // Only the list is passed here, without the task itself.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
