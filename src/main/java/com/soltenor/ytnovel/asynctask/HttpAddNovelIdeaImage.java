/*
 * Attaches an image URL to a book. runTask puts bookId, imageUrl and, for a logged-in user, openId
 * into the URL parameters and starts the request. parseJson passes the reply's string "value" to
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddNovelIdeaImage extends HttpRequestBaseTask<String> {

	@Override
	public String getStringEntryPostData() {
		// There is no body. isPost is not overridden, so the request method is the base task's
		// default.
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/addNovelIdeaImage.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(obj.getString("value"), this);
		}
	}

	/**
	 * Unlike the other runTask methods here, this one does not call setBackgroundRequest(true).
	 */
	public static void runTask(final int bookId, final String imageUrl, OnHttpRequestListener<String> listener) {
		HttpAddNovelIdeaImage http = new HttpAddNovelIdeaImage();
		http.getUrlParameters().put("bookId", bookId + "");
		http.getUrlParameters().put("imageUrl", imageUrl);
		if (AccountManager.getInstance().getUserInfo() != null) {
			http.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		http.setListener(listener);
		http.executeMyExecutor();
	}
}
