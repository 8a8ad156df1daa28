/*
 * Loads the book channels shown on the invite page with a background GET that takes no parameters.
 * parseJson decodes "value" into ModelRecommendChannel objects with Gson and marks every book in
 * every channel as not local. It then passes the list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the book channels recommended on the invite page; "value" is the list, every book marked
 * non-local.
 */
public class HttpGetInviteRecommendBooks extends HttpRequestBaseTask<List<ModelRecommendChannel>> {

    public static void runTask(OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
        HttpGetInviteRecommendBooks task = new HttpGetInviteRecommendBooks();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getInviteRecommendBooks.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelRecommendChannel> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelRecommendChannel>>() {
                }.getType());
        // Each channel's book list is walked so that every book carries the non-local flag before
        // the UI gets it.
        for (ModelRecommendChannel channel : list) {
            // A channel whose book list is null is skipped rather than causing an error.
            if (channel.getBooks() != null) {
                for (ModelBook book : channel.getBooks()) {
                    book.setLocalBook(false);
                }
            }
        }
        if (mListener != null) {
            // The same list that was just changed is passed on, so the listener sees the updated
            // flags.
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
