/*
 * Fetches a single novel's details by ID and returns the task, so the caller can read the
 * showChapterAd flag after the callback. runTask sets the bookId parameter, the background flag
 * and the listener, then starts the task. parseJson reads showChapterAd, parses "value" into a
 * ModelBook with Gson, marks it non-local, and calls the listener with the book and the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelDetailById extends HttpRequestBaseTask<ModelBook>{
    private boolean showChapterAd;

    public static HttpGetNovelDetailById runTask(int novelId,boolean isBackground, OnHttpRequestListener<ModelBook> listener){
        HttpGetNovelDetailById httpRequest = new HttpGetNovelDetailById();
        httpRequest.getUrlParameters().put("bookId",novelId+"");
        // isBackground is handed to the base task before execution starts.
        httpRequest.setBackgroundRequest(isBackground);
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
        return httpRequest;
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/getNovelById.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        // The flag is read first, so it is set before responseSuccess fires and the listener can
        // call isShowChapterAd. A missing key throws JSONException, and then the listener is not
        // called.
        showChapterAd = jObj.getBoolean("showChapterAd");
        String value = jObj.getString("value");

        Gson gson = new Gson();
        ModelBook book = gson.fromJson(value, ModelBook.class);
        book.setLocalBook(false);
        if(mListener != null){
            mListener.responseSuccess(book,this);
        }
    }

    public boolean isShowChapterAd() {
        return showChapterAd;
    }

    public void setShowChapterAd(boolean showChapterAd) {
        this.showChapterAd = showChapterAd;
    }
}
