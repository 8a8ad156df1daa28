/*
 * Posts a reward history payload built by the caller, passed through Cryptor.encode as the request
 * body, and hands the response's value string to the listener. The task runs as a background
 * request and is returned to the caller.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddAppRewardHistory extends HttpRequestBaseTask<String> {
    private String postData;

    public static HttpAddAppRewardHistory runTask(String postData, OnHttpRequestListener<String> listener) {
        HttpAddAppRewardHistory task = new HttpAddAppRewardHistory();
        task.setListener(listener);
        task.setPostData(postData);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getStringEntryPostData() {
        // postData is encoded when the body is built, so it has to be set before
        // executeMyExecutor, as runTask does.
        return Cryptor.encode(postData);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addAppRewardHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
