/*
 * Posts a topic id to delete a circle topic and passes the server's "value" string, with this
 * task, to the listener. runTask returns nothing and, unlike HttpCircleTopTopic, leaves
 * setBackgroundRequest unset. getStringEntryPostData builds the body from topicId when it is
 * called, adding openId only when AccountManager holds user info.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteCircleTopic extends HttpRequestBaseTask<String> {

    private int topicId;

    public static void runTask(int topicId, OnHttpRequestListener<String> listener){
        HttpDeleteCircleTopic task = new HttpDeleteCircleTopic();
        task.setTopicId(topicId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // topicId 8 yields "topicId=8" before any openId is appended.
        String result = "topicId=" + topicId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/deleteTopic.php";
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
