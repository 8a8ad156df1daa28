/*
 * Sends a book id and an image url as URL parameters, with no request body, to attach a cover to a
 * book. It passes the response's integer value to the listener. runTask returns nothing, so
 * callers get no handle on the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddBookCover extends HttpRequestBaseTask<Integer> {

    public static void runTask(int id, String imageUrl, OnHttpRequestListener<Integer> listener) {
        HttpAddBookCover task = new HttpAddBookCover();
        task.getUrlParameters().put("bookId", id + "");
        task.getUrlParameters().put("imageUrl", imageUrl);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/addBookCover.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getInt("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
