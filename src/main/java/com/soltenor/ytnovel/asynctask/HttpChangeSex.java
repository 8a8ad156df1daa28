/*
 * Sends the user's chosen sex value to the server as a background request, adding the openId to
 * the URL parameters only when account user info exists, and passes the "value" string from the
 * reply to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeSex extends HttpRequestBaseTask<String> {

    public static void runTask(int sex, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpChangeSex lThis = new HttpChangeSex();
        lThis.getUrlParameters().put("sex", "" + sex);
        if (AccountManager.getInstance().getUserInfo() != null) {
            lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        lThis.setListener(onHttpRequestListener);
        lThis.setBackgroundRequest(true);
        lThis.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/changeSex.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            // Uses the one-argument responseSuccess, so the listener gets the result without a
            // reference to this task.
            mListener.responseSuccess(json.getString("value"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
