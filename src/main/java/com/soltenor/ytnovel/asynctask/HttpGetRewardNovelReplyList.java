/*
 * Requests one page of the replies to a single coin reward. runTask sends page, size and rewardId
 * as query parameters, adds the openId of the signed-in user when one exists, attaches the
 * listener and starts the task. parseJson turns the "value" string into ModelTopicReply objects
 * and passes them to the listener along with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the replies to a coin reward; "value" is the list.
 */
public class HttpGetRewardNovelReplyList extends HttpRequestBaseTask<List<ModelTopicReply>> {

    public static void runTask(int page, int size, int rewardId, OnHttpRequestListener<List<ModelTopicReply>> listener) {
        HttpGetRewardNovelReplyList task = new HttpGetRewardNovelReplyList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // rewardId selects whose replies are listed, and it is sent as text, so rewardId 15 goes
        // out as "15".
        task.getUrlParameters().put("rewardId", rewardId + "");
        // With no signed-in user, the request simply omits openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRewardNovelReplyList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelTopicReply> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelTopicReply>>() {
                }.getType());
        if (mListener != null) {
            // When no listener was set, nothing is called and the parsed list is dropped.
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
