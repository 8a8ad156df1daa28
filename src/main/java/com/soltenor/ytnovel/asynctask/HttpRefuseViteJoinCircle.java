/*
 * Refuses a circle invitation, identified by a message id, by posting a form body to the
 * refuse-invite endpoint, then passes the reply's value string and this task to the listener.
 * runTask sets the id and the listener before starting the task, because the body is built from
 * the stored id.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRefuseViteJoinCircle extends HttpRequestBaseTask<String> {
    private int msgId;

    public static HttpRefuseViteJoinCircle runTask(int msgId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpRefuseViteJoinCircle httpRefuseViteJoinCircle = new HttpRefuseViteJoinCircle();
        httpRefuseViteJoinCircle.setListener(onHttpRequestListener);
        httpRefuseViteJoinCircle.setMsgId(msgId);
        httpRefuseViteJoinCircle.executeMyExecutor();
        return httpRefuseViteJoinCircle;
    }

    @Override
    public String getStringEntryPostData() {
        // Same layout as the apply refusal: openId follows msgId only when user info exists.
        String postData = "msgId=" + msgId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            postData += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/refuseViteJoinCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // getString throws JSONException when value is missing, which leaves parseJson before
            // the listener is called.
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
