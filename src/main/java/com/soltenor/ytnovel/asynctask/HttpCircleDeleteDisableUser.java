/*
 * Posts a request to the circle deleteDisableUser endpoint for one circleId and disableId. runTask
 * stores both ids on the task before starting it because getStringEntryPostData reads them to
 * build the form-style body, and the openId is added only when user info exists. The reply's
 * "value" string goes to the listener, and the returned task still exposes the ids it was sent
 * with.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCircleDeleteDisableUser extends HttpRequestBaseTask<String> {

    public static HttpCircleDeleteDisableUser runTask(int circleId, int disableId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpCircleDeleteDisableUser lThis = new HttpCircleDeleteDisableUser();
        lThis.setCircleId(circleId);
        lThis.setDisableId(disableId);
        lThis.setListener(onHttpRequestListener);
        lThis.setBackgroundRequest(true);
        lThis.executeMyExecutor();
        return lThis;
    }

    @Override
    public String getStringEntryPostData() {
        // With circleId 7, disableId 3 and user info present, the body reads
        // "circleId=7&disableId=3&openId=" followed by the openId.
        String lResult = "circleId=" + circleId + "&disableId=" + disableId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            lResult += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return lResult;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/deleteDisableUser.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(json.getString("value"), this);
        }

    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getDisableId() {
        return disableId;
    }

    public void setDisableId(int disableId) {
        this.disableId = disableId;
    }

    private int circleId;
    private int disableId;

    @Override
    protected boolean isPost() {
        return true;
    }
}
