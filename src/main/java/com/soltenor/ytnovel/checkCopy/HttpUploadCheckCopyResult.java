/*
 * Uploads one chapter's matched samples to the app server as a form POST and passes the server's
 * value field to the listener. runTask sets the list and chapter id before starting the request,
 * because getStringEntryPostData reads them to build the body.
 */
package com.soltenor.ytnovel.checkCopy;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadCheckCopyResult extends HttpRequestBaseTask<String> {
    private List<ModelUploadCheck> checkArray;
    private int chapterId;

    @Override
    public String getStringEntryPostData() {
        Gson gson = new Gson();
        String str = gson.toJson(checkArray);
        try {
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The body holds the samples as URL-encoded JSON, the user's open id (an empty string when
        // no user info exists) and the chapter id.
        String builder = "data=" +
                str +
                "&openId=" +
                (AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "") +
                "&chapterId=" +
                chapterId;

        return builder;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/uploadCheckCopyResult.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // The value string goes to the two-argument responseSuccess; a missing key throws
            // JSONException instead.
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public static void runTask(List<ModelUploadCheck> checkArray, int chapterId, OnHttpRequestListener<String> listener) {
        HttpUploadCheckCopyResult helper = new HttpUploadCheckCopyResult();
        helper.setCheckArray(checkArray);
        helper.setChapterId(chapterId);
        helper.setListener(listener);
        helper.setBackgroundRequest(true);
        // All fields are set before this call, since the body is built from them once the request
        // runs.
        helper.executeMyExecutor();
    }

    public List<ModelUploadCheck> getCheckArray() {
        return checkArray;
    }

    public void setCheckArray(List<ModelUploadCheck> checkArray) {
        this.checkArray = checkArray;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
