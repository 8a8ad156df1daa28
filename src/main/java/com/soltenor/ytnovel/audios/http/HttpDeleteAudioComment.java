/*
 * Sends a delete as a background POST. The comment id and, when known, the openId go in the URL
 * parameters, and getStringEntryPostData returns null. parseJson passes the server's message to
 * the listener together with the task.
 */
package com.soltenor.ytnovel.audios.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one of the user's audio book comments. The listener gets the response "value", a
 * message to show.
 */
public class HttpDeleteAudioComment extends HttpRequestBaseTask<String> {

    public static void runTask(String openId, int commentId, OnHttpRequestListener<String> listener) {
        HttpDeleteAudioComment task = new HttpDeleteAudioComment();
        // A null openId is left out of the parameters, and the request still goes out.
        if (openId != null) {
            task.getUrlParameters().put("openId", openId);
        }
        task.getUrlParameters().put("commentId", commentId + "");
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/deleteAudioComment.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // getString throws JSONException when "value" is missing, unlike the optString used
            // for play counts, so the listener is never called with a made-up message.
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
