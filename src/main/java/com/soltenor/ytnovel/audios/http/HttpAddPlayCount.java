/*
 * Posts play counts as a background request. runTask stores the caller's list on a new task and
 * starts it. getUrl, isPost and getStringEntryPostData then supply the endpoint, the POST method
 * and the body. parseJson hands the reply to the listener.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelPlayCount;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the play counts not yet uploaded, posted as their JSON array. The listener, if any,
 * gets the response "value".
 */
public class HttpAddPlayCount extends HttpRequestBaseTask<String> {
    /**
     * setArray keeps the caller's list, not a copy. Gson turns it into a JSON array only in
     * getStringEntryPostData.
     */
    private List<ModelPlayCount> array;

    public static void runTask(List<ModelPlayCount> array, OnHttpRequestListener<String> listener) {
        HttpAddPlayCount task = new HttpAddPlayCount();
        task.setArray(array);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        return new Gson().toJson(array);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/addPlayCount.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // A null listener is allowed; the reply is then dropped. optString gives an empty string
        // instead of throwing when "value" is missing.
        if (mListener != null) {
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }

    public void setArray(List<ModelPlayCount> array) {
        this.array = array;
    }
}
