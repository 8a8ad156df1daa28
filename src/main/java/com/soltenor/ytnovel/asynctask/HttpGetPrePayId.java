/*
 * Asks the server to create a WeChat unified order and passes the returned prepay id to the
 * listener. runTask stores the product, fee and order number on the task, marks it a background
 * request and starts it. getStringEntryPostData builds the POST body from those fields. parseJson
 * keeps the server's nonceStr, timestamp and sign on the task before calling the listener, and
 * runTask returns the task so the caller can read them through the getters.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 微信支付统一下单. Posts the order (product, total fee, order number) and hands the listener
 * the prepay id ("value"). The server's nonceStr, timestamp and sign for that prepay id are kept
 * on the task for the WeChat pay request.
 */
public class HttpGetPrePayId extends HttpRequestBaseTask<String> {
    private int productId;
    private int totalFee;
    private String orderNo;
    private String nonceStr;
    private String timestamp;
    private String sign;

    public static HttpGetPrePayId runTask(int productId, int totalFee, String orderNo, OnHttpRequestListener<String> listener) {
        HttpGetPrePayId task = new HttpGetPrePayId();
        task.setProductId(productId);
        task.setTotalFee(totalFee);
        task.setOrderNo(orderNo);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        // Returned so the caller holds the instance whose getters carry the signing fields once
        // the reply has arrived.
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/wxpayUnifiedOrder.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // Form-encoded body: productId 3, totalFee 600 and orderNo "A1" give
        // "app=ytnovel&productId=3&totalFee=600&orderNo=A1&deviceId=" followed by the device id.
        String result = "app=ytnovel&productId=" + productId + "&totalFee=" + totalFee + "&orderNo=" + orderNo
                + "&deviceId=" + MethodsUtil.getDeviceID();
        // openId is appended only for a signed-in user; otherwise the body ends at deviceId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            result = result + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        String prepayId = response.getString("value");
        // optString yields an empty string for a missing key, so only a missing "value" fails the
        // parse. These fields are set before responseSuccess, so the listener can already read
        // them from the task.
        nonceStr = response.optString("nonceStr");
        timestamp = response.optString("timestamp");
        sign = response.optString("sign");
        if (mListener != null) {
            mListener.responseSuccess(prepayId, this);
        }
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
