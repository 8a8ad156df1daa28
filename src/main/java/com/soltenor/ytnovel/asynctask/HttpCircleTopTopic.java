/*
 * Posts a topic id to the circle topTopic endpoint and passes the server's "value" string back to
 * the listener along with the task. runTask returns the started task so the caller can keep a
 * reference to it. getStringEntryPostData builds the body from topicId when it is called, adding
 * openId only when AccountManager holds user info.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCircleTopTopic extends HttpRequestBaseTask<String> {

    private int topicId;

    public static HttpCircleTopTopic runTask(int topicId, OnHttpRequestListener<String> listener){
        HttpCircleTopTopic task = new HttpCircleTopTopic();
        task.setTopicId(topicId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // For topicId 15 the body is "topicId=15", followed by "&openId=" and the user's open id
        // once a user is loaded.
        String result = "topicId=" + topicId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/topTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
