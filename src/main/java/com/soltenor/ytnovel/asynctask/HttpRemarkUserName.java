/*
 * Sets a remark name for another user by posting the user id, the URL-encoded name and the current
 * openId to the remark endpoint. runTask fills both fields and marks the task as a background
 * request before starting it. getStringEntryPostData reads those fields to build the body, and
 * parseJson passes the reply's value string and this task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemarkUserName extends HttpRequestBaseTask<String> {
    private int remarkUserId;
    private String remarkName;

    public static HttpRemarkUserName runTask(int remarkUserId, String remarkName, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpRemarkUserName httpRemarkUserName = new HttpRemarkUserName();
        httpRemarkUserName.setListener(onHttpRequestListener);
        httpRemarkUserName.setBackgroundRequest(true);
        httpRemarkUserName.setRemarkName(remarkName);
        httpRemarkUserName.setRemarkUserId(remarkUserId);
        httpRemarkUserName.executeMyExecutor();
        return httpRemarkUserName;
    }

    @Override
    public String getStringEntryPostData() {
        // Encodes into the field itself, so getRemarkName returns the encoded text once the body
        // is built; for example "a b&c" becomes "a+b%26c", which keeps the & from splitting the
        // form pair.
        try {
            remarkName = URLEncoder.encode(remarkName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this only guards the checked
            // exception; if it did fire, the raw name would be sent.
            e.printStackTrace();
        }
        String postData = "remarkUserId=" + remarkUserId + "&remarkName=" + remarkName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            postData += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/remarkUserNameV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public int getRemarkUserId() {
        return remarkUserId;
    }

    public void setRemarkUserId(int remarkUserId) {
        this.remarkUserId = remarkUserId;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
