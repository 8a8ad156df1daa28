/*
 * Buys VIP time for the current user and updates the local account from the reply. runTask stores
 * the month and day counts, flags the request as background, and starts it. The POST body is
 * form-encoded. parseJson then saves the new coin balance, turns on VIP, stores the expiry text,
 * and gives that text to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBuyVip extends HttpRequestBaseTask<String> {

    private int day;
    private int month;

    public static HttpBuyVip runTask(int month, int day, OnHttpRequestListener<String> listener) {
        HttpBuyVip task = new HttpBuyVip();
        task.setListener(listener);
        task.setMonth(month);
        task.setDay(day);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String clientId = MethodsUtil.getDeviceID();
        try {
            // Only the device id is URL-encoded; if encoding throws, the raw id is sent.
            clientId = URLEncoder.encode(clientId, "utf-8");
        } catch (Exception e) {

        }
        String os = "";

        // For month 3 and day 0 the body starts channel=ytnovel&clientId=...&os=&month=3&day=0,
        // and openId is added only when user info exists.
        String ret = "channel=ytnovel&clientId=" + clientId + "&os=" + os;
        ret += "&month=" + month + "&day=" + day;

        if (AccountManager.getInstance().getUserInfo() != null) {
            ret += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }

        return ret;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/buyVip.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        // The reply's "ext" holds the coin balance and "value" the expiry text. All three account
        // updates happen before, and regardless of, the listener call.
        AccountManager.getInstance().getUserInfo().setCoin(response.getDouble("ext"));
        AccountManager.getInstance().getUserInfo().setVip(true);
        AccountManager.getInstance().getUserInfo().setVipExpireDate(response.getString("value"));
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
