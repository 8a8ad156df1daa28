/*
 * Asks the server to delete instant messages exchanged with one user. runTask puts msgId, userId
 * and, when someone is logged in, openId into the task's URL parameter map, then starts a
 * background POST. parseJson hands the reply's "value" text and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one message exchanged with a user, or the whole history with that user when msgId is
 * 0. The listener gets the response "value".
 */
public class HttpDeleteImMsgs extends HttpRequestBaseTask<String> {

    public static void runTask(int msgId, int userId, OnHttpRequestListener<String> listener) {
        HttpDeleteImMsgs task = new HttpDeleteImMsgs();
        // Both ids become text by concatenation; for example, msgId 0 becomes "0".
        task.getUrlParameters().put("msgId", msgId + "");
        task.getUrlParameters().put("userId", userId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            // A guest sends no openId entry at all.
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteImMsgs.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        // There is no hand-built body here, because runTask puts every field in the URL parameter
        // map.
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
