/*
 * Performs the daily check-in. runTask throttles calls, getStringEntryPostData builds a JSON body
 * with the device id, openId and the current date and passes it through Cryptor.encode, and
 * parseJson stores the streak days and coin total on the task before reporting the numeric result.
 * Because the task is returned and passed to the listener, getDays() and getTotalCoin() can be
 * read afterwards.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckIn extends HttpRequestBaseTask<Double> {
    private static long lastRequestTime;

    public static HttpCheckIn runTask(OnHttpRequestListener<Double> onHttpRequestListener) {
        // Ignore repeated calls made within one second
        if (System.currentTimeMillis() - lastRequestTime < 1000) {
            // lastRequestTime is static and starts at 0, so the first call always runs. A
            // throttled call starts no request and never reaches the listener, so callers must
            // accept null: after a call accepted at 5000 ms, one at 5600 ms gets null and one at
            // 6100 ms runs. Only accepted calls move the timestamp.
            return null;
        }
        lastRequestTime = System.currentTimeMillis();
        HttpCheckIn lThis = new HttpCheckIn();
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
        return lThis;
    }

    @Override
    public String getStringEntryPostData() {
        SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Fixing the zone keeps the date independent of the device zone; at 23:30 UTC it is
        // already the next day here.
        lFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String lDate = lFormat.format(Calendar.getInstance().getTime());
        String lOpenId = AccountManager.getInstance().getUserInfo().getOpenId();
        String body = "{\"app\":\"writenovel\",\"deviceId\":\"" + MethodsUtil.getDeviceID() + "\",\"openId\":\"" + lOpenId + "\",\"date\":\"" + lDate + "\"}";
        return Cryptor.encode(body);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/checkIn.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        days = json.getInt("days");
        totalCoin = json.getInt("totalCoin");
        if (mListener != null) {
            mListener.responseSuccess(json.getDouble("value"), this);
        }
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    private int days;

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    private int totalCoin;

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
