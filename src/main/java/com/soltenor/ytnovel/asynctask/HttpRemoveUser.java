/*
 * Removes a member from a circle by posting the circle id, the member's user id, the URL-encoded
 * circle name and the current openId to the remove-user endpoint. runTask sets all three fields,
 * the listener and the background flag before starting the task, and returns nothing.
 * getStringEntryPostData builds the body from those fields, and parseJson passes the reply's value
 * string and this task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 踢圈成员
 */
public class HttpRemoveUser extends HttpRequestBaseTask<String> {
    private int circleId;
    private int hisUserId;
    private String circleName;

    public static void runTask(int circleId, int hisUserId, String circleName, OnHttpRequestListener<String> listener) {
        HttpRemoveUser httpRemoveUser = new HttpRemoveUser();
        httpRemoveUser.setCircleId(circleId);
        httpRemoveUser.setHisUserId(hisUserId);
        httpRemoveUser.setCircleName(circleName);
        httpRemoveUser.setListener(listener);
        httpRemoveUser.setBackgroundRequest(true);
        httpRemoveUser.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        try {
            // Overwrites circleName with its encoded form, so getCircleName returns the encoded
            // text afterwards; the catch takes any exception and leaves the name unencoded.
            circleName = URLEncoder.encode(circleName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, circleId 3, hisUserId 9 and the name "my circle" give
        // circleId=3&hisUserId=9&circleName=my+circle, followed by &openId when a user is logged
        // in.
        String postData = "circleId=" + circleId + "&hisUserId=" + hisUserId + "&circleName=" + circleName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            postData += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/removeUser.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }

    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getHisUserId() {
        return hisUserId;
    }

    public void setHisUserId(int hisUserId) {
        this.hisUserId = hisUserId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
