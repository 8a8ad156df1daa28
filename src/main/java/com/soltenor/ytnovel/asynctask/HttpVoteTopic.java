/*
 * runTask sets the topic and item, marks the task as a background request, attaches the listener
 * and starts it; the overrides below supply the form body, the endpoint and POST for that request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one vote for an item of a topic. The listener gets no value back. A failure value of the
 * form "message:itemId" means the user has already voted.
 */
public class HttpVoteTopic extends HttpRequestBaseTask<String> {

    private int topicId;
    private int voteItemId;

    public static void runTask(int topicId, int voteItemId, OnHttpRequestListener<String> listener) {
        HttpVoteTopic task = new HttpVoteTopic();
        task.setTopicId(topicId);
        task.setVoteItemId(voteItemId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // The two ints go in unencoded and openId= is always present, left empty when no user is
        // signed in; for example topic 7 and item 3 give voteItemId=3&topicId=7&openId= followed
        // by the open id.
        String result = "voteItemId=" + voteItemId + "&topicId=" + topicId + "&openId=";
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/voteTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // The reply content is never read; the task itself is handed over so a caller can read its
        // topic and item ids.
        if (mListener != null) {
            mListener.responseSuccess(null, this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getVoteItemId() {
        return voteItemId;
    }

    public void setVoteItemId(int voteItemId) {
        this.voteItemId = voteItemId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
