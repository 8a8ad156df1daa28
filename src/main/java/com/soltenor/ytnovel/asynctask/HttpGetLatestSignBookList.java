/*
 * Requests one page of the newly signed books and hands them to the listener. runTask sends page
 * and size as query parameters, sets the listener and starts the task. parseJson decodes "value"
 * into ModelBook objects, marks each one non-local and then passes the list on with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the newly signed books; "value" is the list, every book marked non-local.
 */
public class HttpGetLatestSignBookList extends HttpRequestBaseTask<List<ModelBook>> {

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetLatestSignBookList task = new HttpGetLatestSignBookList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getLatestSignBookList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // getString throws JSONException when the reply has no "value", so such a reply leaves
        // parseJson before the listener is called.
        List<ModelBook> list = new Gson().fromJson(jo.getString("value"), new TypeToken<List<ModelBook>>() {
        }.getType());
        for (ModelBook book : list) {
            // Runs over every decoded book before responseSuccess, so no local flag from the JSON
            // survives.
            book.setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
