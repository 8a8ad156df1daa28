/*
 * Fetches a page of topics from the getAllTopicListV1 endpoint, along with optional topic types,
 * books and a lite-novel record from the same response. runTask builds a fresh task, fills its URL
 * parameter map, attaches the listener and starts it. parseJson stores every extra section in this
 * task's fields first, and only then hands the topic list to the listener together with the task,
 * so the listener can read getTypes, getBooks and getLiteNovel from its second argument.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.liteNovel.ModelLiteNovel;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAllTopicList extends HttpRequestBaseTask<List<ModelTopic>>{
    private List<ModelTopicType> types;
    private List<ModelBook> books;
    private ModelLiteNovel liteNovel;

    /**
     * Numbers are sent as decimal strings, so page 3 becomes "3". liteNovel is always "1", and
     * openId is added only when a user is signed in, so guests still get a result.
     */
    public static void runTask(int page, int size, int lastId, int type, OnHttpRequestListener<List<ModelTopic>> listener){
        HttpGetAllTopicList httpGetAllTopList = new HttpGetAllTopicList();
        httpGetAllTopList.getUrlParameters().put("page",""+page);
        httpGetAllTopList.getUrlParameters().put("size",""+size);
        httpGetAllTopList.getUrlParameters().put("lastId",""+lastId);
        httpGetAllTopList.getUrlParameters().put("type",""+type);
        httpGetAllTopList.getUrlParameters().put("liteNovel",""+1);
        if (AccountManager.getInstance().getUserInfo() != null)
            httpGetAllTopList.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetAllTopList.setListener(listener);
        httpGetAllTopList.executeMyExecutor();
    }

    @Override
    protected boolean retryRequest() {
        // Returns true for the base class's retryRequest hook; among these tasks only this one and
        // HttpGetApplyOpenHistory override it.
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getAllTopicListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        String value = jsonResult.getString("value");
        // The "value" text goes through BusinessUtil.decodeKeyForObject before Gson parses it; a
        // missing "value" key throws JSONException out of parseJson.
        value = BusinessUtil.decodeKeyForObject(value);
        Type listType = new TypeToken<List<ModelTopic>>(){}.getType();
        List<ModelTopic> list = new ArrayList<>();
        Gson gson = new Gson();
        // If Gson throws, the trace is printed and the listener still receives the initial empty
        // list.
        try{
            list = gson.fromJson(value, listType);
        }catch (Exception e){
            e.printStackTrace();
        }

        Type typesListType = new TypeToken<List<ModelTopicType>>(){}.getType();
        // Types are optional: a missing key or bad JSON leaves the field unchanged, which is null
        // on a fresh task.
        try{
            String typesJson = jsonResult.getString("types");
            types = gson.fromJson(typesJson, typesListType);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Books are read only when the key exists and BusinessUtil.noBook() is false; a Gson error
        // here is not caught and stops parseJson before the listener runs.
        if(jsonResult.has("books") && !BusinessUtil.noBook()){
            String booksJson = jsonResult.getString("books");
            Type booksListType = new TypeToken<List<ModelBook>>(){}.getType();
            books = gson.fromJson(booksJson, booksListType);
            if (books != null)
            for (ModelBook book : books){
                // Every book from the server is flagged as not local.
                book.setLocalBook(false);
            }
        }

        if (jsonResult.has("liteNovel")) {
            value = jsonResult.getString("liteNovel");
            value = BusinessUtil.decodeKeyForObject(value);
            liteNovel = gson.fromJson(value, ModelLiteNovel.class);
        }

        // This call comes last, so all fields above are already set when the listener reads them.
        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelTopicType> getTypes() {
        return types;
    }

    public void setTypes(List<ModelTopicType> types) {
        this.types = types;
    }

    public List<ModelBook> getBooks() {
        return books;
    }

    public void setBooks(List<ModelBook> books) {
        this.books = books;
    }

    public ModelLiteNovel getLiteNovel() {
        return liteNovel;
    }

    public void setLiteNovel(ModelLiteNovel liteNovel) {
        this.liteNovel = liteNovel;
    }
}
