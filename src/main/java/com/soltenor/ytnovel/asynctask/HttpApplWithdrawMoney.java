/*
 * Submits a request to withdraw coins. runTask stores the payout details and starts a background
 * POST. getStringEntryPostData Base64-encodes qqName and builds a JSON string from qq, payWay,
 * openId, qqName and coin. It then passes that string through Cryptor.encode. parseJson stores the
 * returned beforeApplyCoin on the task, writes "value" into the account as the new coin balance,
 * and then signals success with a null result.
 */
package com.soltenor.ytnovel.asynctask;

import com.alipay.sdk.pay.demo.Base64;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplWithdrawMoney extends HttpRequestBaseTask<String> {
    private String coin;
    private int payWay;
    private String qq;
    private String qqName;
    private String beforeApplyCoin; // 申请之前的身上金币

    public static HttpApplWithdrawMoney runTask(int payWay, String qq, String coin, String qqName, OnHttpRequestListener<String> listener) {
        HttpApplWithdrawMoney task = new HttpApplWithdrawMoney();
        task.setListener(listener);
        task.setCoin(coin);
        task.setBackgroundRequest(true);
        task.setQq(qq);
        task.setPayWay(payWay);
        task.setQqName(qqName);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/applyWithdrawMoney.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // beforeApplyCoin and the balance update are read only when a listener is set; with no
            // listener the account balance is left unchanged.
            beforeApplyCoin = jsonObject.getString("beforeApplyCoin");
            // getDouble accepts either a JSON number or a numeric string such as "12.5".
            double coin = jsonObject.getDouble("value");

            // A signed-in account is required here, as getUserInfo() is dereferenced without a
            // null check.
            AccountManager.getInstance().getUserInfo().setCoin(coin);
            // The result is null, so the listener reads the new balance from the account and the
            // earlier one from getBeforeApplyCoin.
            mListener.responseSuccess(null, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        // qqName is overwritten with its Base64 form, so getQqName returns the encoded text
        // afterwards. It must be non-null, and getBytes uses the platform default charset.
        qqName = Base64.encode(qqName.getBytes());
        String openId = AccountManager.getInstance().getUserInfo().getOpenId();
        // All values are written as quoted strings, so a payWay of 2 is sent as "2", not as a
        // number.
        String postString = "{\"qq\":\"" + qq + "\",\"payWay\":\"" + payWay + "\",\"openId\":\"" + openId + "\",\"qqName\":\"" + qqName + "\",\"coin\":\"" + coin + "\"}";
        String encodeString = Cryptor.encode(postString);
        return encodeString;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    @Override
    public String getContentType() {
        return null;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getBeforeApplyCoin() {
        return beforeApplyCoin;
    }

    public void setBeforeApplyCoin(String beforeApplyCoin) {
        this.beforeApplyCoin = beforeApplyCoin;
    }
}
