/*
 * Reports another user as a background request by posting the user id, a URL-encoded report type
 * and the current openId to the report-user endpoint. runTask sets the type, id, listener and
 * background flag before starting the task, and returns the task. getStringEntryPostData builds
 * the body from the stored fields, and parseJson passes the reply's value string and this task to
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportUser extends HttpRequestBaseTask<String> {
    private String type;
    private int userId;

    public static HttpReportUser runTask(String type, int userId, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpReportUser httpReportUser = new HttpReportUser();
        httpReportUser.setListener(onHttpRequestListener);
        httpReportUser.setType(type);
        httpReportUser.setUserId(userId);
        httpReportUser.setBackgroundRequest(true);
        httpReportUser.executeMyExecutor();
        return httpReportUser;
    }

    @Override
    public String getStringEntryPostData() {

        try {
            // Encodes into the type field, so getType returns the encoded text afterwards; for
            // example userId 5 and type "spam ad" give userId=5&type=spam+ad, plus &openId when a
            // user is logged in.
            type = URLEncoder.encode(type, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String postData = "userId=" + userId + "&type=" + type;
        if (AccountManager.getInstance().getUserInfo() != null) {
            postData += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/reportUser.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
