/*
 * Deletes an idea on the server by putting remoteId, and openId when a user is present, into the
 * URL parameter map and starting a background task. getStringEntryPostData returns null, so no
 * body is built. The "value" string from the response is handed to the listener together with this
 * task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteIdea extends HttpRequestBaseTask<String> {

    public static void runTask(int remoteId, OnHttpRequestListener<String> listener){
        HttpDeleteIdea task = new HttpDeleteIdea();
        // remoteId is sent as its decimal string, so 30 becomes "30".
        task.getUrlParameters().put("remoteId", remoteId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/deleteIdeaWeb.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            String value = jo.getString("value");
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
