/*
 * Requests one page of books, with "type1" always set from the reader's preference, and returns
 * them to the listener as ModelBook objects. runTask also stores a caller-supplied tag on the
 * task. That tag is never sent with the request. A caller that shares one listener across several
 * requests can read the tag back from the task passed with the result. parseJson marks every
 * parsed book as not local before delivering the list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取免费完本小说列表
 */
public class HttpGetFreeEndBookList extends HttpRequestBaseTask<List<ModelBook>> {
    /**
     * The tag is stored only on the task and never added to the request.
     */
    private String requestTag;

    public static void runTask(String tag, int page, int size, OnHttpRequestListener<List<ModelBook>> onHttpRequestListener) {
        HttpGetFreeEndBookList task = new HttpGetFreeEndBookList();
        task.setRequestTag(tag);
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");

        // type1 is always present: "2" when likeFemale() is true, otherwise "1".
        if(BusinessUtil.likeFemale()){
            task.getUrlParameters().put("type1", "2");
        }else{
            task.getUrlParameters().put("type1", "1");
        }

        task.setListener(onHttpRequestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getFreeEndBookList.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String value = json.getString("value");
        Type type = new TypeToken<List<ModelBook>>() {}.getType();
        Gson gson = new Gson();
        List<ModelBook> list = gson.fromJson(value, type);
        for (ModelBook book : list) {
            // Each book from the response is flagged as not local.
            book.setLocalBook(false);
        }
        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
