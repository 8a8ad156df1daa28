package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts deletion of one of the user's own topics. The listener gets the response "value".
 */
public class HttpDeleteTopic extends HttpRequestBaseTask<String> {

    private int topicId;

    /**
     * Returns the started task, so the caller can tell its own request from a stale one.
     */
    public static HttpDeleteTopic runTask(int topicId, OnHttpRequestListener<String> listener) {
        HttpDeleteTopic task = new HttpDeleteTopic();
        task.setTopicId(topicId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String result = "topicId=" + topicId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteTopic.php";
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
}
