/*
 * Requests one page of a book list's books from getBLBookList.php. Gson turns the reply's "value"
 * array into ModelBook objects. runTask fills the URL parameters, sets the listener and starts the
 * task. getUrl and parseJson override HttpRequestBaseTask to supply the address and to read the
 * JSON reply, which is reported through the two-argument responseSuccess.
 */
package com.soltenor.ytnovel.booklist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the books in a book list; "value" is the list, every book marked non-local.
 */
public class HttpGetBLBookList extends HttpRequestBaseTask<List<ModelBook>> {

    /**
     * blId, page and size go into the query as decimal strings. openId is added only when
     * AccountManager has user info, so a request without a user leaves it out.
     */
    public static void runTask(int blId, int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetBLBookList task = new HttpGetBLBookList();
        task.getUrlParameters().put("blId", blId + "");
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
        return ConstantsUtil.URL_BASE + "/BestNovel/booklist/getBLBookList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // jo.getString throws JSONException when "value" is missing, so then no list is built and
        // no success is reported.
        List<ModelBook> list = new Gson().fromJson(jo.getString("value"), new TypeToken<List<ModelBook>>() {
        }.getType());
        for (ModelBook book : list) {
            book.setLocalBook(false);
        }
        // The listener is optional; without one the parsed list is dropped.
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
