/*
 * Asks the server to send a verification code to a phone number. isPost returns true, and
 * getStringEntryPostData builds the body as a JSON object with openId, phone, deviceId,
 * forceUnbind and a fixed app name, then passes it through Cryptor.encode. runTask stores phone
 * and forceUnbind on the task before starting it, since the body is built from those fields. The
 * response's "value" string goes to the listener with the task, which runTask also returns.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPhoneCode extends HttpRequestBaseTask<String> {
    private String phone;
    private int forceUnbind;

    public static HttpGetPhoneCode runTask(String phone, int forceUnbind, 
            HttpRequestBaseTask.OnHttpRequestListener<String> listener) {
        HttpGetPhoneCode task = new HttpGetPhoneCode();
        // Listener, phone and forceUnbind are all set before executeMyExecutor starts the request,
        // because getStringEntryPostData reads phone and forceUnbind when it builds the body.
        task.setListener(listener);
        task.setPhone(phone);
        task.setForceUnbind(forceUnbind);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }
    
    @Override
    protected boolean isPost() {
        return true;
    }
    
    @Override
    public String getStringEntryPostData() {
        String deviceID = MethodsUtil.getDeviceID();
        try {
            // A signed-out user sends the key with an empty openId string rather than leaving it
            // out.
            String openId = AccountManager.getInstance().getUserInfo() != null
                    ? AccountManager.getInstance().getUserInfo().getOpenId() : "";
            JSONObject json = new JSONObject();
            json.put("openId", openId);
            json.put("phone", phone);
            json.put("deviceId", deviceID);
            json.put("forceUnbind", forceUnbind);
            json.put("app", "ytnovel");
            return Cryptor.encode(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends an empty body if encoding failed
        return "";
    }

    @Override
    public String getContentType() {
        return null;
    }
    
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getPhoneCodeV1.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        // A missing "value" key throws JSONException before the callback.
        if(mListener != null){
            mListener.responseSuccess(result.getString("value"),this);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getForceUnbind() {
        return forceUnbind;
    }

    public void setForceUnbind(int forceUnbind) {
        this.forceUnbind = forceUnbind;
    }
}
