/*
 * Asks the server to bind a QQ or WeiXin account to the current user and returns the string
 * "value" of the reply to the listener. runTask fills the ids, the source nickname and the force
 * flag, marks the request as background, and starts it. Because runTask returns nothing, the
 * caller keeps no handle on the task. getStringEntryPostData turns the fields into a JSON object
 * that goes through Cryptor.encode and becomes the POST body for getUrl.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBindedThridAccount extends HttpRequestBaseTask<String> {

    private String qqId;
    private String weiXinId;
    private String srcNickName;

    /**
     * Starts at 0 and is overwritten by runTask with the caller's value.
     */
    private int force = 0;

    public static void runTask(int force, String qqId, String weiXinId, String srcNickName, OnHttpRequestListener<String> listener) {
        HttpBindedThridAccount task = new HttpBindedThridAccount();
        task.setListener(listener);
        task.setQqId(qqId);
        task.setWeiXinId(weiXinId);
        task.setBackgroundRequest(true);
        task.setSrcNickName(srcNickName);
        task.setForce(force);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        String clientId = MethodsUtil.getDeviceID();

        String result = "";
        try {
            JSONObject json = new JSONObject();

            // Here openId is left out of the JSON completely when there is no user info, instead
            // of being sent empty.
            if (AccountManager.getInstance().getUserInfo() != null) {
                json.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
            json.put("deviceId", clientId);
            // force is sent as text, so 1 becomes "1" and 0 becomes "0".
            json.put("force", "" + force);
            // Each null id or nickname is left out, so a call with only weiXinId set sends no qqId
            // key.
            if (qqId != null) {
                json.put("qqId", qqId);
            }
            if (weiXinId != null) {
                json.put("weiXinId", weiXinId);
            }
            if (srcNickName != null) {
                json.put("srcNickName", srcNickName);
            }

            json.put("app", "ytnovel");

            result = json.toString();
            // If encoding throws, the method returns the unencoded JSON text that was already
            // stored in result.
            result = Cryptor.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/bindedThridAccountV1.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getWeiXinId() {
        return weiXinId;
    }

    public void setWeiXinId(String weiXinId) {
        this.weiXinId = weiXinId;
    }

    public String getSrcNickName() {
        return srcNickName;
    }

    public void setSrcNickName(String srcNickName) {
        this.srcNickName = srcNickName;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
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
