/*
 * Fetches one page of the book lists that contain a given book from getBLListHasBook.php. runTask
 * puts bookId, page and size in the query, plus openId when a user is known, then starts the task.
 * parseJson decodes "value" with Gson into ModelBL objects and hands them, with the task, to the
 * listener.
 */
package com.soltenor.ytnovel.booklist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the book lists that hold a book; "value" is the list.
 */
public class HttpGetBLListHasBook extends HttpRequestBaseTask<List<ModelBL>> {

    /**
     * The numbers are sent as decimal strings, for example page 2 with size 20 as "2" and "20".
     */
    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<ModelBL>> listener) {
        HttpGetBLListHasBook task = new HttpGetBLListHasBook();
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/booklist/getBLListHasBook.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // A missing "value" key makes getString throw JSONException before the listener is
        // reached.
        List<ModelBL> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelBL>>() {
                }.getType());
        // The listener is optional; without one the page is dropped.
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        // No body string; the request carries its data in the URL.
        return null;
    }
}
