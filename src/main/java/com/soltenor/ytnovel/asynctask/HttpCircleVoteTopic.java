/*
 * Posts a vote for one item in a circle topic. Once the response is parsed, it calls the
 * listener's responseSuccess with a null result and this task. runTask sets topicId and voteItemId
 * before executeMyExecutor, because getStringEntryPostData reads both fields when it builds the
 * body.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCircleVoteTopic extends HttpRequestBaseTask<String> {

    private int topicId;
    private int voteItemId;

    public static void runTask(int topicId, int voteItemId, OnHttpRequestListener<String> listener){
        HttpCircleVoteTopic task = new HttpCircleVoteTopic();
        task.setTopicId(topicId);
        task.setVoteItemId(voteItemId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // The openId key is always present; with no user info its value stays empty, as in
        // "voteItemId=2&topicId=9&openId=".
        String result = "voteItemId=" + voteItemId + "&topicId=" + topicId + "&openId=";
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/voteTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // The response contents are not read here, so the listener only learns that parsing
        // reached this point.
        if(mListener != null) {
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
