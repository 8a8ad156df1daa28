/*
 * Sends publishId, remoteId and, when a user is signed in, openId as URL parameters to the
 * enableBackupBook endpoint. It then passes the reply's "value" string to the listener. runTask
 * builds the task, configures it and starts it in one call.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEnableBackupBook extends HttpRequestBaseTask<String> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/enableBackupBook.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // With no listener the "value" field is never read, so the reply is dropped.
        if(mListener != null){
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        // Returning null leaves the request without a body entry, so every input travels in the
        // URL parameters.
        return null;
    }

    public static void runTask(int remoteId, int publishId,
                               OnHttpRequestListener<String> listener) {
        HttpEnableBackupBook httpRequestTask = new HttpEnableBackupBook();
        httpRequestTask.getUrlParameters().put("publishId",""+publishId);
        httpRequestTask.getUrlParameters().put("remoteId",""+remoteId);
        // openId is added only when user info exists; otherwise the request carries just the two
        // ids.
        if(AccountManager.getInstance().getUserInfo() != null)
        httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpRequestTask.setListener(listener);

        httpRequestTask.executeMyExecutor();
    }
}
