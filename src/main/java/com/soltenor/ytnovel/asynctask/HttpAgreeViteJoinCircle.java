/*
 * Accepts an invitation to join a circle, identified by its message id. It sends the same form
 * body as the apply-acceptance task: msgId, plus openId when account info exists. It posts to the
 * agreeViteJoinCircle endpoint, and parseJson passes the "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意邀请加入圈子
 *
 */
public class HttpAgreeViteJoinCircle extends HttpRequestBaseTask<String> {
    private int msgId;// 讯息id

    public static HttpAgreeViteJoinCircle runTask(int msgId,
                                                  OnHttpRequestListener<String> listener) {
        HttpAgreeViteJoinCircle agreeJoinCircle = new HttpAgreeViteJoinCircle();
        agreeJoinCircle.setListener(listener);
        agreeJoinCircle.setMsgId(msgId);
        agreeJoinCircle.executeMyExecutor();
        return agreeJoinCircle;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // The openId part is appended only when account info exists, so a signed-out user sends
        // the message id alone.
        String postString = "msgId=" + msgId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            String openId = AccountManager.getInstance().getUserInfo().getOpenId();
            postString += "&openId=" + openId;
        }
        return postString;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/agreeViteJoinCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException if "value" is absent, and that exception leaves parseJson
        // before the listener is called.
        if (mListener != null) {
            String resultString = jsonObject.getString("value");
            mListener.responseSuccess(resultString, this);
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

}
