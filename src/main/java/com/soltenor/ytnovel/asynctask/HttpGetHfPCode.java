/*
 * Posts an encoded JSON body to a fixed endpoint outside ConstantsUtil.URL_BASE and returns the
 * "value" string to a listener. The body carries the same fields as HttpGetFhWpO. runTask must
 * store type, userId and money on the task before it calls executeMyExecutor, because
 * getStringEntryPostData reads them only when the body is built. That body adds the device ID,
 * several android.os.Build fields and the signed-in openId, and the serialized object goes through
 * Cryptor.encode.
 */
package com.soltenor.ytnovel.asynctask;

import android.os.Build;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHfPCode extends HttpRequestBaseTask<String> {
    /**
     * These fields are set by runTask and read only while the POST body is assembled.
     */
    private int type;
    private String money;
    private int userId;

    public HttpGetHfPCode() {
        super();
    }

    @Override
    protected String getUrl() {
        return "https://m.service.example/api/xtfh/getHfPCode.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        // No content type is given; the body is just the encoded string.
        return null;
    }

    public static HttpGetHfPCode runTask(int type, int userId, String money, OnHttpRequestListener<String> listener) {
        HttpGetHfPCode task = new HttpGetHfPCode();
        task.setMoney(money);
        task.setUserId(userId);
        task.setType(type);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        // The returned task gives the caller a handle for reading the stored request fields later.
        return task;
    }

    // 请求体为加密后的 JSON
    @Override
    public String getStringEntryPostData() {
        String deviceId = MethodsUtil.getDeviceID();

        JSONObject postData = new JSONObject();
        try {
            postData.put("app", "ytnovel");
            postData.put("type", type);
            postData.put("money", money);
            postData.put("deviceId", deviceId);
            postData.put("userId", userId);

            postData.put("manufacturer", Build.MANUFACTURER);
            postData.put("brand", Build.BRAND);
            postData.put("model", Build.MODEL);
            postData.put("product", Build.PRODUCT);

            postData.put("hardware", Build.HARDWARE);
            postData.put("board", Build.BOARD);
            postData.put("device", Build.DEVICE);

            // An empty string stands in for openId when no user info exists, so the key is always
            // written.
            postData.put("openId", AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Cryptor.encode(postData.toString());
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if(mListener != null){
            // If "value" is missing, getString throws JSONException and the listener is skipped.
            mListener.responseSuccess(json.getString("value"), this);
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
}
