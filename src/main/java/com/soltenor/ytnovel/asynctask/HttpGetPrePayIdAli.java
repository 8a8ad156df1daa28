/*
 * Sends a payment request to the alipayUnifiedOrderV1 endpoint as an encoded JSON POST body.
 * runTask stores type, userId and money on the task, marks it as a background request and starts
 * it. getStringEntryPostData builds the body from those fields plus the device id and the
 * signed-in openId. parseJson forwards the reply's 'value' string, with this task, to the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPrePayIdAli extends HttpRequestBaseTask<String> {

    /**
     * 阿里支付接口
     * url: ${URL_BASE}/libwn/alipayUnifiedOrderV1.php
     */
    private int type;
    private int userId;

    private String money;

    /**
     * money stays a String and goes into the body as given, so its format is whatever the caller
     * passes.
     */
    public static HttpGetPrePayIdAli runTask(int type, int userId, String money, OnHttpRequestListener<String>
            iListener) {
        HttpGetPrePayIdAli task = new HttpGetPrePayIdAli();
        task.setMoney(money);
        task.setUserId(userId);
        task.setType(type);
        task.setListener(iListener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String deviceId = MethodsUtil.getDeviceID();
        JSONObject mJsonObject = new JSONObject();
        String param;
        try {
            mJsonObject.put("app", "ytnovel");
            mJsonObject.put("type", type);
            mJsonObject.put("money", money);
            mJsonObject.put("deviceId", deviceId);
            mJsonObject.put("userId", userId);
            // Without a signed-in user, openId is sent as an empty string rather than left out.
            mJsonObject.put("openId", AccountManager.getInstance().getUserInfo() != null ? AccountManager
                    .getInstance().getUserInfo().getOpenId() : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        param = mJsonObject.toString();
        // The encode call is outside the try, so an exception from Cryptor.encode leaves this
        // method instead of being caught.
        return Cryptor.encode(param);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/libwn/alipayUnifiedOrderV1.php";
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        if (mListener != null) {
            String json = mJson.getString("value");
            mListener.responseSuccess(json, this);
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
