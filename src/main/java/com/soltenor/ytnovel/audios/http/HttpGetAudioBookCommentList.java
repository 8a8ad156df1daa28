/*
 * Fetches comment pages for the audio book screens. runTask puts the paging and book filters in
 * the URL parameters and starts the task. parseJson decodes and parses the page and, when sent,
 * the hot comments. It stores the hot comments on the task before the listener runs, so the
 * listener can read them from the task it receives.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of an audio book's comments, or of one chapter's when chapterId is above 0.
 * "value" is the page; "ext" holds the hot comments, which the listener reads from the task. Both
 * are encoded and go through decodeKeyForObject.
 */
public class HttpGetAudioBookCommentList extends HttpRequestBaseTask<List<ModelAudioBookComment>> {
    /**
     * Stays null until a response containing "ext" is parsed, for example on a page that carries
     * no hot comments.
     */
    private List<ModelAudioBookComment> hotComments;

    public static void runTask(int page, int size, int bookId, int chapterId, OnHttpRequestListener<List<ModelAudioBookComment>> listener) {
        HttpGetAudioBookCommentList task = new HttpGetAudioBookCommentList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("bookId", bookId + "");
        // A chapterId of 0 or below sends no chapterId at all. For example, 0 asks for comments on
        // the whole book, and 12 asks for chapter 12's comments.
        if (chapterId > 0) {
            task.getUrlParameters().put("chapterId", chapterId + "");
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioBookCommentList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // The anonymous TypeToken subclass keeps the generic List element type. Without it, Gson
        // would build maps instead of ModelAudioBookComment items.
        Type type = new TypeToken<List<ModelAudioBookComment>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelAudioBookComment> list = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("value")), type);
        // Without "ext" the field keeps its previous value, and a fresh task leaves it null.
        if (jo.has("ext")) {
            hotComments = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("ext")), type);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelAudioBookComment> getHotComments() {
        return hotComments;
    }
}
