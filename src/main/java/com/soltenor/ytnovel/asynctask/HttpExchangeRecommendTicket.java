/*
 * Posts the app name, the URL-encoded device id and the openId to the exchangeRecommendTicket
 * endpoint. It stores the reply's "coin" on the task, then passes the integer "value" plus the
 * task to the listener. The listener reads the coin through getCoin on the task it receives.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpExchangeRecommendTicket extends HttpRequestBaseTask<Integer> {

    private double coin;

    @Override
    public String getStringEntryPostData() {
        String deviceID = MethodsUtil.getDeviceID();
        try {
            // If encoding throws, the raw device id is sent unchanged.
            deviceID = URLEncoder.encode(deviceID,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // openId is an empty string when no user info exists, so the key is always present in the
        // form.
        String result = "app=ytnovel&deviceId="+deviceID+"&openId=" + (AccountManager.getInstance().getUserInfo() != null?AccountManager.getInstance().getUserInfo().getOpenId():"");

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/exchangeRecommendTicket.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // coin is stored before the callback fires, so getCoin already holds the new amount
            // inside responseSuccess. With no listener nothing is parsed and coin keeps its
            // previous value.
            coin = jsonObject.getDouble("coin");
            mListener.responseSuccess(jsonObject.getInt("value"),this);
        }
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpExchangeRecommendTicket runTask(final OnHttpRequestListener<Integer> listener) {
        HttpExchangeRecommendTicket httpRequestTask = new HttpExchangeRecommendTicket();
        httpRequestTask.setBackgroundRequest(true);
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
        return httpRequestTask;
    }
}
