/*
 * Asks the server to enable a book, sending bookId and openId as URL parameters with no body.
 * Unlike the disable task, the openId comes from the caller, not from AccountManager. The "value"
 * string is passed to the listener's one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyEnableBook extends HttpRequestBaseTask<String>{

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applyEnableBook.php";
	}
	
	public static void runTask(int id, String openId, OnHttpRequestListener<String> listener) {
		HttpApplyEnableBook task = new HttpApplyEnableBook();
		task.getUrlParameters().put("bookId", "" + id);
		// openId is put in as given, and the account state is not checked here.
		task.getUrlParameters().put("openId", openId);
		task.setBackgroundRequest(true);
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
