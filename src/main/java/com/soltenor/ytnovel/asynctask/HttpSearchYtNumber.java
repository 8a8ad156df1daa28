package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelYtNumber;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the YT numbers on offer for a keyword; "value" is the list.
 */
public class HttpSearchYtNumber extends HttpRequestBaseTask<List<ModelYtNumber>> {

    public static void runTask(String keyword, OnHttpRequestListener<List<ModelYtNumber>> listener) {
        HttpSearchYtNumber task = new HttpSearchYtNumber();
        if (keyword != null) {
            task.getUrlParameters().put("keyword", keyword);
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/searchYtNumber.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelYtNumber> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelYtNumber>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
