/*
 * Posts an encrypted "openId@@count" body to the exchangeYtNumber endpoint and returns the reply's
 * "value" as a double along with the task. A static timestamp shared by all calls makes runTask
 * drop any request that arrives within one second of the last accepted one.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpExchangeYtNumber extends HttpRequestBaseTask<Double> {

    /**
     * The timestamp is shared across instances; its starting value of zero lets the first call
     * through.
     */
    private static long lastRequestTime = 0l;

    /**
     * 加密前的请求体
     */
    private String body;

    @Override
    public String getStringEntryPostData() {
        return Cryptor.encode(body);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/exchangeYtNumber.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getDouble("value"),this);
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpExchangeYtNumber runTask(String count,final OnHttpRequestListener<Double> listener){

        // 一秒内的重复请求直接忽略
        if(System.currentTimeMillis()-lastRequestTime < 1000){
            // A null return means the request was skipped. For example, if one request is accepted
            // at 1000 ms, another at 1500 ms is dropped (500 < 1000), while one at 2100 ms goes
            // through.
            return null;
        }

        // The timestamp is updated only for accepted requests, so dropped calls do not extend the
        // window.
        lastRequestTime = System.currentTimeMillis();

        HttpExchangeYtNumber httpRequestTask = new HttpExchangeYtNumber();
        httpRequestTask.setListener(listener);
        // With no user info the body starts with an empty open id, for example "@@10".
        httpRequestTask.setBody((AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "") + "@@" + count);
        httpRequestTask.setBackgroundRequest(true);
        httpRequestTask.executeMyExecutor();
        return httpRequestTask;
    }
}
