/*
 * Asks the server to delete a book cover, passing id, bookId and an optional imageUrl through the
 * URL parameter map rather than a body. getStringEntryPostData returns null, and isPost is not
 * overridden here. parseJson gives the "value" string to the single-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDelBookCover extends HttpRequestBaseTask<String> {
	
	public static void runTask(int id, String imageUrl, int bookId, OnHttpRequestListener<String> listener){
		HttpDelBookCover task = new HttpDelBookCover();
		task.getUrlParameters().put("id", id + "");
        // A null imageUrl leaves the key out entirely instead of sending an empty value.
        if (imageUrl != null) {
            task.getUrlParameters().put("imageUrl", imageUrl);
        }
        task.getUrlParameters().put("bookId", bookId + "");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/delBookCover.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener != null) {
			String value = jo.getString("value");
			mListener.responseSuccess(value);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
