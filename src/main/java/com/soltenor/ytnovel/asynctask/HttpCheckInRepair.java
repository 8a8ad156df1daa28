/*
 * Asks the server to repair a check-in for the current user, adding the openId to the URL
 * parameters only when user info exists, and passes the "value" string of the reply to the
 * listener; it runs as a background request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckInRepair extends HttpRequestBaseTask<String> {

    public static HttpCheckInRepair runTask(OnHttpRequestListener<String> onHttpRequestListener) {
        HttpCheckInRepair lThis = new HttpCheckInRepair();
        if (AccountManager.getInstance().getUserInfo() != null) {
            lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
        // The task is returned, but the result reaches callers only through the listener, since
        // this class keeps no response fields.
        return lThis;
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/checkInRepair.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(json.getString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
