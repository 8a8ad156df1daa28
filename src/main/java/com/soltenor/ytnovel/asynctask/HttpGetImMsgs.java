/*
 * Fetches one page of messages exchanged with the given user. runTask puts page, size, userId and,
 * when someone is logged in, openId into the URL parameter map and starts the task. parseJson
 * turns the "value" array into ModelServerImMsg objects with Gson and hands them, with the task,
 * to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerImMsg;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the messages exchanged with one user, newest page first; "value" is the
 * list. Returns the started task.
 */
public class HttpGetImMsgs extends HttpRequestBaseTask<List<ModelServerImMsg>> {

    public static HttpGetImMsgs runTask(int page, int size, int userId, OnHttpRequestListener<List<ModelServerImMsg>> listener) {
        HttpGetImMsgs task = new HttpGetImMsgs();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // For example, page 1, size 30 and userId 88 are sent as "1", "30" and "88".
        task.getUrlParameters().put("userId", userId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            // A guest request carries no openId, so the server sees no logged-in user.
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getImMsgs.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // A missing "value" key raises a JSONException here, and no list reaches the listener.
        List<ModelServerImMsg> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelServerImMsg>>() {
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
