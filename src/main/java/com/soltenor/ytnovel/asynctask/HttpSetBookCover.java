/*
 * Changes a book's cover to a given image URL and passes the server's value string to the
 * listener. Parameters go into the task's URL parameter map rather than a body string, and no
 * background flag is set.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改作品封面
 *
 */
public class HttpSetBookCover extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, String imageUrl, OnHttpRequestListener<String> listener) {
        HttpSetBookCover task = new HttpSetBookCover();
        // bookId becomes text by concatenation with an empty string, e.g. 42 becomes "42".
        task.getUrlParameters().put("bookId", "" + bookId);
        task.getUrlParameters().put("imageUrl", imageUrl);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/setBookCover.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(json.getString("value"), this);
        }
    }

	@Override
	public String getStringEntryPostData() {
		// Null because this task carries its data in getUrlParameters() instead.
		return null;
	}
}
