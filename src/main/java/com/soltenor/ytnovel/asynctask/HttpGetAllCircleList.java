/*
 * Fetches one page of circles from getAllCircleList, sending page, size, sort and an optional
 * openId as URL parameters, and parses the "value" array into ModelCircle objects with Gson. An
 * optional "books" array in the same reply is parsed into ModelBook objects, each marked as not
 * local, and kept on the task. The listener gets the circle list plus the task and reads the books
 * through getBooks.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAllCircleList extends HttpRequestBaseTask<List<ModelCircle>> {

    /**
     * Stays null when the reply has no "books" key or parsing it fails.
     */
    private List<ModelBook> books;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getAllCircleList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelCircle>>(){}.getType();
        // This is the fallback: if "value" is missing or malformed, the exception is caught and
        // the listener still gets this empty list.
        List<ModelCircle> modelCircles = new ArrayList<>();
        Gson gson = new Gson();
        try {
            modelCircles = gson.fromJson(jsonObject.getString("value"),type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Books are parsed before the callback, so getBooks is already filled when responseSuccess
        // runs.
        if(jsonObject.has("books")){
            try {
                Type bookListType = new TypeToken<List<ModelBook>>(){}.getType();
                books = gson.fromJson(jsonObject.getString("books"), bookListType);
                for(ModelBook book : books){
                    book.setLocalBook(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mListener != null){
            // Passing the task lets the listener call getBooks for the books that came with this
            // page.
            mListener.responseSuccess(modelCircles,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public static void runTask(int page, int size, int sort, OnHttpRequestListener<List<ModelCircle>> listener) {
        HttpGetAllCircleList httpRequestTask = new HttpGetAllCircleList();
        httpRequestTask.getUrlParameters().put("page", page + "");
        httpRequestTask.getUrlParameters().put("size", size + "");
        httpRequestTask.getUrlParameters().put("sort", sort + "");
        // openId is optional here, so the list is requested without it when no user is signed in.
        if(AccountManager.getInstance().getUserInfo() != null){
            httpRequestTask.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpRequestTask.setListener(listener);
        httpRequestTask.executeMyExecutor();
    }

    public List<ModelBook> getBooks() {
        return books;
    }

    public void setBooks(List<ModelBook> books) {
        this.books = books;
    }
}
