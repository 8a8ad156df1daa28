package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pins one of the user's own topics, or unpins it when cancel is 1 (the topic is pinned now). The
 * listener gets the response "value", a message to show.
 */
public class HttpUserTopTopic extends HttpRequestBaseTask<String> {

    private int topicId;
    private int cancel;

    public static HttpUserTopTopic runTask(int topicId, int cancel, OnHttpRequestListener<String> listener) {
        HttpUserTopTopic task = new HttpUserTopTopic();
        task.setTopicId(topicId);
        task.setCancel(cancel);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String result = "topicId=" + topicId + "&cancel=" + cancel;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/userTopTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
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

    public int getCancel() {
        return cancel;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }
}
