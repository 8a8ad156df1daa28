/*
 * Asks whether the user may still claim a video reward today; every input goes in the POST body
 * (openId, the current date, a fixed app name and the device id), and the integer "value" is
 * passed to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckVideoReward extends HttpRequestBaseTask<Integer> {

    public static HttpCheckVideoReward runTask(OnHttpRequestListener<Integer> onHttpRequestListener) {
        HttpCheckVideoReward lThis = new HttpCheckVideoReward();
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
        return lThis;
    }

    @Override
    public String getStringEntryPostData() {
        SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date uses the Asia/Shanghai zone, so the day counted follows that zone rather than
        // the device's.
        lFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String lDate = lFormat.format(Calendar.getInstance().getTime());
        // getUserInfo() is dereferenced without a check, so user info must be present when the
        // body is built.
        return "openId=" + AccountManager.getInstance().getUserInfo().getOpenId() + "&date=" + lDate + "&app=ytnovel&deviceId=" + MethodsUtil.getDeviceID();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/checkVideoRewardV1.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(json.getInt("value"), this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
