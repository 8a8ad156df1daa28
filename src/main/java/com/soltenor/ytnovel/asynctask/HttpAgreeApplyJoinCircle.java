/*
 * Accepts a request to join a circle, identified by its message id. The body is a form string
 * holding msgId and, when the account info is present, openId. It is posted to the
 * agreeApplyJoinCircle endpoint, and the response's "value" string goes to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同意申请加入圈子
 *
 */
public class HttpAgreeApplyJoinCircle extends HttpRequestBaseTask<String> {
    private int msgId;// 讯息id

    public static HttpAgreeApplyJoinCircle runTask(int msgId,
                                                   OnHttpRequestListener<String> listener) {
        HttpAgreeApplyJoinCircle requestJoinCircle = new HttpAgreeApplyJoinCircle();
        requestJoinCircle.setListener(listener);
        requestJoinCircle.setMsgId(msgId);
        requestJoinCircle.executeMyExecutor();
        return requestJoinCircle;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // For msgId 12 and openId "abc", the body is "msgId=12&openId=abc"; with no account info
        // it is just "msgId=12".
        String postString = "msgId=" + msgId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            String openId = AccountManager.getInstance().getUserInfo().getOpenId();
            postString += "&openId=" + openId;
        }
        return postString;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/agreeApplyJoinCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // "value" is read only when a listener is set, so with no listener a missing key raises no
        // exception.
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
