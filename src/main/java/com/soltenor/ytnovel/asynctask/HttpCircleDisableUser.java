/*
 * Sends a POST that bans one user from a circle for a number of days, then reports the server's
 * "value" string to the listener. runTask fills the three int fields, attaches the listener, marks
 * the request as background and only then calls executeMyExecutor, so every field is set before
 * execution. getStringEntryPostData turns the fields into a form-style body, getUrl names the
 * endpoint, and parseJson hands the result back together with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCircleDisableUser extends HttpRequestBaseTask<String> {

    private int circleId;
    private int disableUserId;
    private int days;

    public static void runTask(int circleId, int disableUserId, int days,
                               OnHttpRequestListener<String> listener){
        HttpCircleDisableUser task = new HttpCircleDisableUser();
        task.setCircleId(circleId);
        task.setDisableUserId(disableUserId);
        task.setDays(days);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // With circleId 3, disableUserId 42 and days 7 this yields
        // "circleId=3&disableUserId=42&days=7"; the values are plain ints, so they need no
        // encoding, and openId is appended only when an account is loaded.
        String result = "circleId=" + circleId + "&disableUserId=" + disableUserId + "&days=" + days;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/disableUser.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            String value = jo.getString("value");
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getDisableUserId() {
        return disableUserId;
    }

    public void setDisableUserId(int disableUserId) {
        this.disableUserId = disableUserId;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
