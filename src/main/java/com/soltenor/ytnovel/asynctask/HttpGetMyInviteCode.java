/*
 * Requests the current user's invite code with a POST form body and passes the code to the
 * listener along with the task itself. runTask attaches the listener and starts the task.
 * getStringEntryPostData builds the body from the device ID and an optional openId. parseJson
 * stores the response's "rule" text before firing the callback, so the listener can read it
 * through getRule.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInviteCode extends HttpRequestBaseTask<String>{
    private String rule;
    public static HttpGetMyInviteCode runTask(OnHttpRequestListener<String> listener){
        HttpGetMyInviteCode httpRequest = new HttpGetMyInviteCode();
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();

        return httpRequest;
    }

    @Override
    public String getStringEntryPostData() {
        // The device ID is URL-encoded so spaces and symbols survive in the form body; for example
        // "a b" becomes "a+b". If encoding throws, the raw ID is sent.
        String deviceId = MethodsUtil.getDeviceID();
        try {
            deviceId = URLEncoder.encode(deviceId,"utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String postData = "deviceId="+deviceId;
        // openId is appended only when AccountManager holds user info, so a logged-out body is
        // just "deviceId=...".
        if(AccountManager.getInstance().getUserInfo() != null){
            postData = postData + "&openId="+AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getMyInviteCode.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        if(mListener != null){
            // rule is assigned only when a listener is set, and before responseSuccess so the
            // callback sees it.
            rule = jObj.getString("rule");
            mListener.responseSuccess(jObj.getString("value"),this);
        }
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
