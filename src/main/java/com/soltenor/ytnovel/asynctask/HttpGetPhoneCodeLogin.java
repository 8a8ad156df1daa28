/*
 * Asks the server for a login verification code for a phone number by POSTing an encoded JSON
 * body. runTask stores the listener and phone, marks the request as a background one and starts
 * it. The overrides give HttpRequestBaseTask the endpoint, the POST method and the body, and
 * parseJson forwards the reply's 'value' string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPhoneCodeLogin extends HttpRequestBaseTask<String> {

    private String phone;

    /**
     * setPhone runs before executeMyExecutor because getStringEntryPostData reads the phone field
     * to build the body.
     */
    public static HttpGetPhoneCodeLogin runTask(String phone, OnHttpRequestListener<String> iListener) {
        HttpGetPhoneCodeLogin task = new HttpGetPhoneCodeLogin();
        task.setListener(iListener);
        task.setPhone(phone);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String deviceId = MethodsUtil.getDeviceID();
        String param = "";
        try {
            // The body carries the phone, the device id and a fixed app tag; its JSON text is
            // passed through Cryptor.encode and that result is returned as the post data.
            JSONObject mJson = new JSONObject();
            mJson.put("phone", phone);
            mJson.put("deviceId", deviceId);
            mJson.put("app", "ytnovel");
            param = mJson.toString();
            String ret = Cryptor.encode(param);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getPhoneCodeLogin.php";
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        if (mListener != null) {
            // Only 'value' is passed on, together with this task; a missing key throws
            // JSONException out of parseJson.
            String json = mJson.getString("value");
            mListener.responseSuccess(json, this);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
