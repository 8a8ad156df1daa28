/*
 * Requests a page of rewards. runTask adds the book id when it is non-null, plus page and size,
 * then starts the task. parseJson parses "value" into ModelRewardNovel items.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelRewardNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the coin rewards given to an audio book; "value" is the list, handed to the
 * single-argument responseSuccess.
 */
public class HttpGetAudioRewardList extends HttpRequestBaseTask<List<ModelRewardNovel>> {

    public static void runTask(String bookId, int page, int size, OnHttpRequestListener<List<ModelRewardNovel>> listener) {
        HttpGetAudioRewardList task = new HttpGetAudioRewardList();
        // A null bookId is left out, so the request then carries only page and size.
        if (bookId != null) {
            task.getUrlParameters().put("bookId", bookId);
        }
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioRewardList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelRewardNovel> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelRewardNovel>>() {
                }.getType());
        if (mListener != null) {
            // Only the list reaches the listener. Nothing else is stored on this task to read
            // back.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
