/*
 * Sends a password change to the server. runTask puts the old and new passwords on a new task,
 * marks it as a background request and starts it with executeMyExecutor. getStringEntryPostData
 * builds a JSON object with both passwords, plus the signed-in user's openId when there is one,
 * and passes its text through Cryptor.encode to make the POST body. parseJson hands the response's
 * "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdatePassword extends HttpRequestBaseTask<String> {

    private String oldPassword;
    private String newPassword;


    /**
     * Returns the task so the caller keeps a handle to it. Every setter runs before
     * executeMyExecutor, so the fields are in place before the body is built.
     */
    public static HttpUpdatePassword runTask(String oldPassword, String newPassword, OnHttpRequestListener<String> listener) {
        HttpUpdatePassword task = new HttpUpdatePassword();
        task.setListener(listener);
        task.setNewPassword(newPassword);
        task.setOldPassword(oldPassword);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String encrypted = null;
        JSONObject object = new JSONObject();
        try {
            object.put("oldPassword", oldPassword);
            object.put("newPassword", newPassword);
            // With no user info the "openId" key is left out of the object entirely.
            if (AccountManager.getInstance().getUserInfo() != null) {
                object.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (Exception e) {
            // If a put throws, the keys added before it stay in the object, and encoding still
            // goes ahead.
            e.printStackTrace();
        }

        encrypted = Cryptor.encode(object.toString());

        return encrypted;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/updatePassword.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"), this);
        }
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
