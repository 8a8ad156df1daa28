/*
 * Removes one logged-in device from the current account by sending deviceId as a URL parameter to
 * the remove-device endpoint, along with openId when a user is logged in. The body is null.
 * parseJson reports the reply's value string through the one-argument responseSuccess, without
 * passing this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoveLoggedInDevice extends HttpRequestBaseTask<String> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/removeLoggedInDevice.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"));
        }

    }

    /**
     * Returns void, so the caller keeps no reference to the task once it is started.
     */
    public static void runTask(String deviceId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpRemoveLoggedInDevice httpRemoveLoggedInDevice = new HttpRemoveLoggedInDevice();
        httpRemoveLoggedInDevice.getUrlParameters().put("deviceId", deviceId);
        if (AccountManager.getInstance().getUserInfo() != null) {
            httpRemoveLoggedInDevice.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpRemoveLoggedInDevice.setListener(onHttpRequestListener);
        httpRemoveLoggedInDevice.executeMyExecutor();
    }
}
