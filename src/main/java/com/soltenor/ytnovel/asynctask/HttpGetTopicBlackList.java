/*
 * Requests one page of the players that the signed-in user has blacklisted. runTask sends page and
 * size, plus openId when a user is signed in, lets the caller decide whether the request runs in
 * the background, attaches the listener and starts the task. parseJson decodes "value" into
 * ModelTopicBlackList objects and calls the single-argument responseSuccess, so the listener gets
 * no reference to the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopicBlackList;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the players the user has blacklisted in the community; "value" is the list,
 * handed to the single-argument responseSuccess.
 */
public class HttpGetTopicBlackList extends HttpRequestBaseTask<List<ModelTopicBlackList>> {

    public static void runTask(int page, int size, boolean isBackground, OnHttpRequestListener<List<ModelTopicBlackList>> listener) {
        HttpGetTopicBlackList task = new HttpGetTopicBlackList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        // The caller chooses the background flag here, whereas the other tasks here either fix it
        // or leave it unset.
        task.setBackgroundRequest(isBackground);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getTopicBlackList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelTopicBlackList> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelTopicBlackList>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
