/*
 * Binds a phone number to the account using a verification code and returns the server's string
 * "value" to the listener. runTask stores phone and code, flags the request as background, and
 * starts it. getStringEntryPostData packs openId, phone, device id, code and the fixed app name
 * into a JSON object, passes it through Cryptor.encode, and sends it as the POST body to getUrl.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBindPhoneViaCode extends HttpRequestBaseTask<String> {

    private String phone;
    private String code;

    public static HttpBindPhoneViaCode runTask(String phone, String code, OnHttpRequestListener<String> listener) {
        HttpBindPhoneViaCode task = new HttpBindPhoneViaCode();
        task.setListener(listener);
        task.setPhone(phone);
        task.setCode(code);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String clientId = MethodsUtil.getDeviceID();
        // openId becomes an empty string when there is no user info, so the key is always present.
        String openId = AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().getOpenId();
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("openId", openId);

            json.put("phone", phone);

            json.put("deviceId", clientId);
            json.put("code", code);
            json.put("app", "ytnovel");
            // If encoding throws after this assignment, the unencoded JSON text is what the method
            // returns.
            result = json.toString();
            result = Cryptor.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/bindPhoneViaCode.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // The reply's "value" is passed on as a string, together with this task, so the caller
            // can read phone and code back.
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
