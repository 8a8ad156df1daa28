/*
 * Asks the server to disable a book. All inputs go into URL parameters, and getStringEntryPostData
 * returns null. isPost is not overridden, so the request method is whatever HttpRequestBaseTask
 * uses by default. parseJson passes the "value" string to the listener through the one-argument
 * responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyDisableBook extends HttpRequestBaseTask<String>{

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applyDisableBook.php";
	}
	
	/**
	 * Returns void, so callers cannot keep the task after it starts. openId is added only when
	 * account info exists.
	 */
	public static void runTask(String ext, int bookId, String bookName, OnHttpRequestListener<String> listener) {
		HttpApplyDisableBook task = new HttpApplyDisableBook();
		task.getUrlParameters().put("ext", ext);
		// The int is turned into its decimal text, so bookId 42 becomes the parameter "42".
		task.getUrlParameters().put("bookId", "" + bookId);
		task.getUrlParameters().put("bookName", bookName);
		if(AccountManager.getInstance().getUserInfo() != null) {
			String openId = AccountManager.getInstance().getUserInfo().getOpenId();
			task.getUrlParameters().put("openId", openId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if(mListener != null) {
			mListener.responseSuccess(jsonObject.getString("value"));
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
