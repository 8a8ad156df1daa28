/*
 * Deletes one system message by id. runTask stores msgId and starts a background POST. The form
 * body is built from that id plus the openId of a logged-in user, and parseJson forwards the
 * reply's "value" text to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts deletion of one system message. The listener's single-argument responseSuccess gets the
 * response "value", a message to show.
 */
public class HttpDeleteSystemMsg extends HttpRequestBaseTask<String> {

    private int msgId;

    public static void runTask(int msgId, OnHttpRequestListener<String> listener) {
        HttpDeleteSystemMsg task = new HttpDeleteSystemMsg();
        task.setMsgId(msgId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // For example, msgId 3 gives "msgId=3" for a guest, or "msgId=3&openId=" followed by the
        // raw openId for a logged-in user.
        String result = "msgId=" + msgId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteSystemMsg.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // This uses the single-argument callback, so the task is not handed back with the
            // text.
            mListener.responseSuccess(jo.getString("value"));
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
