/*
 * Deletes one reply to a topic by its id. runTask sets replyId, starts a background POST and
 * returns the task. getStringEntryPostData forms the body from replyId and the current login, and
 * parseJson gives the reply's "value" text and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts deletion of one reply to a topic. The listener gets the response "value".
 */
public class HttpDeleteTopicReply extends HttpRequestBaseTask<String> {

    private int replyId;

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpDeleteTopicReply runTask(int replyId, OnHttpRequestListener<String> listener) {
        HttpDeleteTopicReply task = new HttpDeleteTopicReply();
        task.setReplyId(replyId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // For example, replyId 42 gives "replyId=42" for a guest. With a login, "&openId=" and the
        // openId are appended unencoded.
        String result = "replyId=" + replyId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteTopicReply.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // Passing this along lets the listener compare the answering task with the one that
            // runTask returned.
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
}
