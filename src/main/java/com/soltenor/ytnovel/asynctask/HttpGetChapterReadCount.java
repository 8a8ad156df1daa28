/*
 * Fetches read-count data for one chapter as a background request and hands the listener the
 * JSONObject under "value" without further mapping.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterReadCount extends HttpRequestBaseTask<JSONObject> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getChapterReadCount2.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        if (mListener != null) {
            // getJSONObject throws when "value" is missing or is not an object, and then the
            // listener is not called.
            JSONObject res = jo.getJSONObject("value");
            mListener.responseSuccess(res);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int chapterId, OnHttpRequestListener<JSONObject> listener) {
        HttpGetChapterReadCount task = new HttpGetChapterReadCount();
        // chapterId is the only parameter; no openId or deviceId is sent.
        task.getUrlParameters().put("chapterId", chapterId + "");
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

}
