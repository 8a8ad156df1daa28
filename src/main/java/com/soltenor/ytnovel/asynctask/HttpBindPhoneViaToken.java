/*
 * Binds a phone number to the account through a token and returns the server's string "value" to
 * the listener. runTask stores the token and starts the task. It does not call
 * setBackgroundRequest, so the request keeps the base task's default for that flag. The POST body
 * is a JSON object of openId, token, device id and the app name, passed through Cryptor.encode.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBindPhoneViaToken extends HttpRequestBaseTask<String> {

    private String token;

    public static HttpBindPhoneViaToken runTask(String token, OnHttpRequestListener<String> listener) {
        HttpBindPhoneViaToken task = new HttpBindPhoneViaToken();
        task.setListener(listener);
        task.setToken(token);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String clientId = MethodsUtil.getDeviceID();
        // A missing user info sends an empty openId instead of leaving the key out.
        String openId = AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().getOpenId();
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("openId", openId);

            json.put("token", token);

            json.put("deviceId", clientId);
            json.put("app", "ytnovel");
            // The JSON text is kept in result before encoding, so a failing Cryptor.encode still
            // returns it.
            result = json.toString();
            result = Cryptor.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/bindPhoneViaToken.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
