/*
 * Sends an invite code to the server to bind it to the current user and returns the server's
 * string "value" to the listener. runTask stores the code and the retName number, flags the
 * request as background, and starts it. getStringEntryPostData builds the POST body from those
 * fields, the account's openId and the device id, as a JSON object passed through Cryptor.encode.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBindInviteCode extends HttpRequestBaseTask<String> {

    private String code;
    private int retName;

    public static HttpBindInviteCode runTask(String code, int name, OnHttpRequestListener<String> listener) {
        HttpBindInviteCode task = new HttpBindInviteCode();
        task.setListener(listener);
        task.setCode(code);
        task.setRetName(name);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String clientId = MethodsUtil.getDeviceID();

        // With no logged-in user info, openId is sent as an empty string rather than being left
        // out.
        String openId = AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().getOpenId();
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("openId", openId);

            json.put("code", code);
            // retName goes into the JSON as a number, not as text.
            json.put("retName", retName);
            json.put("deviceId", clientId);

            // If Cryptor.encode throws, the plain JSON text is returned; if building the JSON
            // throws, an empty string is returned.
            result = json.toString();
            result = Cryptor.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/bindInviteCodeV1.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRetName() {
        return retName;
    }

    public void setRetName(int retName) {
        this.retName = retName;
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
