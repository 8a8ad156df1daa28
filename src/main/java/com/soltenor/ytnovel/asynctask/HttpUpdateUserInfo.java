/*
 * Uploads a user profile. runTask keeps the ModelUserInfo on the task, puts force into the URL
 * parameters and starts the task in the background. getStringEntryPostData serializes the model
 * with Gson and passes the JSON through Cryptor.encode to make the POST body. On a response,
 * parseJson saves the nickname and passes "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateUserInfo extends HttpRequestBaseTask<String> {

    private ModelUserInfo userInfo;

    public static void runTask(ModelUserInfo userInfo, int force, OnHttpRequestListener<String> listener) {
        HttpUpdateUserInfo task = new HttpUpdateUserInfo();
        task.setListener(listener);
        task.setUserInfo(userInfo);
        task.getUrlParameters().put("force", force + "");
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        String encrypted = null;

        // By default Gson leaves null fields out of its output, so any profile field that is null
        // is missing from the JSON rather than sent as null.
        encrypted = Cryptor.encode(new Gson().toJson(userInfo));

        return encrypted;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/updateUserInfoV1.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        // The "nickName" preference is written only when a listener is set. The value comes from
        // the model that was sent, not from the response.
        if (mListener != null) {
            PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", userInfo.getNickName());
            mListener.responseSuccess(object.getString("value"), this);
        }
    }

    public ModelUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ModelUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
