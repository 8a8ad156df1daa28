/*
 * Posts a push setting for a keyword. runTask sets keyword and close, runs the task in the
 * background and returns it. getStringEntryPostData builds an "openId=...&keyword=...&close=..."
 * form body with only the keyword URL-encoded. parseJson passes the "value" string to the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUpdateUserPushSetting extends HttpRequestBaseTask<String> {

    private String keyword;
    private int close;

    public static HttpUpdateUserPushSetting runTask(String keyword, int close, OnHttpRequestListener<String> listener) {
        HttpUpdateUserPushSetting task = new HttpUpdateUserPushSetting();
        task.setBackgroundRequest(true);
        task.setKeyword(keyword);
        task.setClose(close);
        task.setListener(listener);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // getUserInfo is dereferenced without a check, so a signed-in user is a precondition when
        // the body is built.
        String openId = AccountManager.getInstance().getUserInfo().getOpenId();

        // keyword is url-encoded as UTF-8. A null keyword is sent as the text "null".
        String encodedKeyword;
        try {
            encodedKeyword = URLEncoder.encode(String.valueOf(keyword), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Rethrowing means a body is never built without its keyword.
            throw new IllegalStateException(e);
        }
        // URLEncoder turns a space into "+". A keyword of "a b" with close 1 gives
        // "openId=X&keyword=a+b&close=1".
        String str = "openId=" + openId + "&keyword=" + encodedKeyword + "&close=" + close;
        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/updateUserPushSetting.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"), this);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }
}
