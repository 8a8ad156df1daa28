/*
 * Posts a reply id to remove a reply from a circle topic and returns the server's "value" string,
 * with this task, to the listener. runTask sets replyId and the listener, marks the request as
 * background and returns the started task. The body is composed from replyId when it is built, so
 * replyId must be set before execution, as runTask does.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteCircleTopicReply extends HttpRequestBaseTask<String> {

    private int replyId;

    @Override
    public String getStringEntryPostData() {
        // replyId 21 gives "replyId=21", followed by "&openId=" and the user's open id when one is
        // loaded.
        String result = "replyId=" + replyId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/deleteTopicReply.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    public static HttpDeleteCircleTopicReply runTask(int replyId, OnHttpRequestListener<String> listener){
        HttpDeleteCircleTopicReply task = new HttpDeleteCircleTopicReply();
        task.setReplyId(replyId);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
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
