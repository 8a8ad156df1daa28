/*
 * Fetches up to four books related to a given book. runTask fixes the size at "4" and starts the
 * task. parseJson decodes "value" into ModelBook items, marks each one as not local, then hands
 * the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小说的相关书籍
 */
public class HttpGetSimilarBooks extends HttpRequestBaseTask<List<ModelBook>> {
    /**
     * 开启获取小说的相关书籍任务
     *
     * @param book_id  书籍id
     * @param listener 请求回调
     */
    public static void runTask(int book_id, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetSimilarBooks task = new HttpGetSimilarBooks();
        task.getUrlParameters().put("bookId", book_id + "");
        // The size is fixed at 4 for every request; callers have no way to change it.
        task.getUrlParameters().put("size", "4");
        task.setListener(listener);
        task.executeMyExecutor();
    }
    
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getSimilarBooks.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        String value = jsonObject.getString("value");


        Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBook> books = gson.fromJson(value, type);
        // 服务器进来的书籍
        for (ModelBook book : books) {
            // Each decoded book gets localBook false before the callback, whatever the JSON
            // carried for that field.
            book.setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(books, this);
        }
    }
}
