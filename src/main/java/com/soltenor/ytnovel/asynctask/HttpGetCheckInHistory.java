/*
 * Loads one page of the user's check-in history from the page, size and optional openId URL
 * parameters. The listener receives the "value" array mapped to ModelCheckInHistory objects.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCheckInHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCheckInHistory extends HttpRequestBaseTask<List<ModelCheckInHistory>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCheckInHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        Type type = new TypeToken<List<ModelCheckInHistory>>() {
        }.getType();
        // This default means a missing "value" or bad JSON is logged and the listener gets an
        // empty list instead of an error.
        List<ModelCheckInHistory> res = new ArrayList<>();
        Gson gson = new Gson();
        try {
            res = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // This is the single-argument callback, so the listener does not get the task.
            mListener.responseSuccess(res);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * page and size are sent as decimal text exactly as given, with no range check here.
     */
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelCheckInHistory>> listener) {
        HttpGetCheckInHistory task = new HttpGetCheckInHistory();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

}
