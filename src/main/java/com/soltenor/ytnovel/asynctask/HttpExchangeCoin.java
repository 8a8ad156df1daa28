/*
 * Posts an encrypted "@@"-joined body to the exchangeCoin endpoint and gives the listener the
 * integer "value" of the reply. runTask sets the plain body, and getStringEntryPostData encrypts
 * it with Cryptor only when the request entry is built. setBody must therefore come before
 * execution.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpExchangeCoin extends HttpRequestBaseTask<Integer> {


    /**
     * 加密前的请求体
     */
    private String body;

    @Override
    public String getStringEntryPostData() {
        // Encryption runs on each call, so body keeps the plaintext until send time.
        return Cryptor.encode(body);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/exchangeCoin.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getInt("value"));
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
        // No content type is declared for the encrypted entry.
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static void runTask(String openId, int count,final OnHttpRequestListener<Integer> listener){
        HttpExchangeCoin httpRequestTask = new HttpExchangeCoin();
        httpRequestTask.setListener(listener);
        // For openId "u1" and count 5, the plain body is "u1@@5@@writenovel@@" followed by the
        // device ID.
        httpRequestTask.setBody(openId + "@@" + count+"@@writenovel"+"@@"+ MethodsUtil.getDeviceID());
        httpRequestTask.executeMyExecutor();
    }
}
