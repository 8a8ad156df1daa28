/*
 * Refuses one pending request to join a circle, identified by a message id, by posting a form body
 * to the refuse-apply endpoint. runTask stores the id and the listener and then starts the task.
 * getStringEntryPostData builds the body from that id and the current account, and parseJson
 * passes the reply's value string on.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝用户申请
 */
public class HttpRefuseApplyJoinCircle extends HttpRequestBaseTask<String> {
    private int msgId;

    public static HttpRefuseApplyJoinCircle runTask(int msgId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpRefuseApplyJoinCircle httpAgreeApplyJoinCircle = new HttpRefuseApplyJoinCircle();
        httpAgreeApplyJoinCircle.setListener(onHttpRequestListener);
        httpAgreeApplyJoinCircle.setMsgId(msgId);
        httpAgreeApplyJoinCircle.executeMyExecutor();
        return httpAgreeApplyJoinCircle;
    }

    @Override
    public String getStringEntryPostData() {
        // openId is added only when a user is logged in: msgId 7 gives msgId=7 followed by
        // &openId= and the account's id, or just msgId=7 when there is no user.
        String postData = "msgId=" + msgId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            postData += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/refuseApplyJoinCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }

    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
