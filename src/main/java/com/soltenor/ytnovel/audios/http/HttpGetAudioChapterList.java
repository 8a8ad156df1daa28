/*
 * Fetches chapter pages and tracks which books have a request in flight. runTask records the book
 * id on the task and, under the class lock, in the shared list, then starts the task.
 * onPostExecute takes the id out again under the same lock. parseJson parses the chapter list for
 * the listener. retryRequest is overridden to return true for this request.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of an audio book's chapters; "value" is the list. While a request runs, the
 * book's id (as a string) is in mRequestBookIds, so callers can skip starting a second one.
 */
public class HttpGetAudioChapterList extends HttpRequestBaseTask<List<ModelAudioChapter>> {

    /**
     * Shared by every task and guarded by the class lock. It holds one entry per running request,
     * so two overlapping requests for the same book leave the id listed twice. Each remove then
     * takes out one entry.
     */
    public static List<String> mRequestBookIds = new ArrayList<>();

    private int bookId;

    public static HttpGetAudioChapterList runTask(int page, int size, int bookId, int sort, boolean isBackgroundRequest,
            OnHttpRequestListener<List<ModelAudioChapter>> listener) {
        HttpGetAudioChapterList task = new HttpGetAudioChapterList();
        // The id is kept on the task so onPostExecute can remove the same string that runTask
        // added.
        task.setBookId(bookId);
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("sort", sort + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        synchronized (HttpGetAudioChapterList.class) {
            // The id is added before executeMyExecutor, so it is already listed before any
            // completion could try to remove it.
            mRequestBookIds.add(bookId + "");
        }
        task.setBackgroundRequest(isBackgroundRequest);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioChapterList.php";
    }

    @Override
    protected boolean retryRequest() {
        // Only this request overrides retryRequest; the others here keep the base task's choice.
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The id is released whatever the outcome, so a later request for the book can start.
        synchronized (HttpGetAudioChapterList.class) {
            mRequestBookIds.remove(bookId + "");
        }
        // The id is removed before super.onPostExecute, so code reached from that call already
        // sees the book as free.
        super.onPostExecute(o);
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // Chapters arrive as plain JSON in "value", without the decodeKeyForObject step used for
        // comments.
        List<ModelAudioChapter> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelAudioChapter>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
