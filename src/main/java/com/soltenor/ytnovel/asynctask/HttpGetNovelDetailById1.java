/*
 * Fetches a novel's details together with related data in one response: other books, similar
 * books, hot comments, a book user ID and a timeFree value. runTask sets the bookId and noDetail
 * parameters, the background flag and the listener, starts the task and returns it. parseJson
 * fills every extra field before calling the listener with the ModelBook and the task, so the
 * listener can read them through the getters. Retries are enabled through retryRequest.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelDetailById1 extends HttpRequestBaseTask<ModelBook>{
    private List<ModelBookComment> hotComment;//热门评论
    private List<ModelBook> othersBooks;//其它书籍
    private List<ModelBook> similarBooks;//相似书籍
    /**
     * bookUserId comes from the response key "bookUserId" and stays 0 until parseJson reads it.
     */
    private int bookUserId;
    /**
     * timeFree holds the integer from the response key "timeFree" and stays 0 until parseJson
     * reads it.
     */
    private int timeFree;

    public static HttpGetNovelDetailById1 runTask(int novelId,int noDetail,boolean isBackground, OnHttpRequestListener<ModelBook> listener){
        HttpGetNovelDetailById1 httpRequest = new HttpGetNovelDetailById1();
        httpRequest.getUrlParameters().put("bookId",novelId+"");
        // noDetail is sent as its decimal string; for example 1 becomes "1".
        httpRequest.getUrlParameters().put("noDetail",noDetail+"");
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
    protected boolean retryRequest() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/vv/getNovelByIdV2.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        // Each getInt or getString call below throws JSONException on a missing key, which ends
        // parseJson before the listener runs. The callback therefore fires only after every field
        // has been filled.
        bookUserId = jObj.getInt("bookUserId");
        String value = jObj.getString("value");

        Gson gson = new Gson();
        ModelBook book = gson.fromJson(value, ModelBook.class);
        book.setLocalBook(false);
        String othersBookValue = jObj.getString("othersBooks");
        // One list type serves both othersBooks and similarBooks.
        Type bookListType = new TypeToken<List<ModelBook>>() {
        }.getType();
        othersBooks = gson.fromJson(othersBookValue, bookListType);
        // Books in both related lists are marked non-local, like the main book.
        for(ModelBook book1:othersBooks){
            book1.setLocalBook(false);
        }

        String similarBookValue = jObj.getString("similarBooks");
        similarBooks = gson.fromJson(similarBookValue, bookListType);
        for(ModelBook book1:similarBooks){
            book1.setLocalBook(false);
        }

        String hotCommentValue = jObj.getString("hotComment");
        // Only the hot-comment string goes through BusinessUtil.decodeKeyForObject; the book lists
        // are parsed as received.
        String temp = BusinessUtil.decodeKeyForObject(hotCommentValue);
        Type commentListType = new TypeToken<List<ModelBookComment>>() {
        }.getType();
        hotComment = gson.fromJson(temp, commentListType);

        // timeFree is read last, just before the callback.
        timeFree = jObj.getInt("timeFree");
        if(mListener != null){
            mListener.responseSuccess(book,this);
        }
    }

    public List<ModelBookComment> getHotComment() {
        return hotComment;
    }

    public void setHotComment(List<ModelBookComment> hotComment) {
        this.hotComment = hotComment;
    }

    public List<ModelBook> getOthersBooks() {
        return othersBooks;
    }

    public void setOthersBooks(List<ModelBook> othersBooks) {
        this.othersBooks = othersBooks;
    }

    public List<ModelBook> getSimilarBooks() {
        return similarBooks;
    }

    public void setSimilarBooks(List<ModelBook> similarBooks) {
        this.similarBooks = similarBooks;
    }

    public int getBookUserId() {
        return bookUserId;
    }

    public void setBookUserId(int bookUserId) {
        this.bookUserId = bookUserId;
    }

    public int getTimeFree() {
        return timeFree;
    }

    public void setTimeFree(int timeFree) {
        this.timeFree = timeFree;
    }
}
