/*
 * Requests a time-limited free offer for a book, sending bookId and, for a bound account, openId
 * as URL parameters with no POST body. runTask returns the started task so the caller keeps a
 * handle to it, and the listener later receives the reply's "value" string.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyTimeFree extends HttpRequestBaseTask<String>{

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applyTimeFree.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// With no listener set the reply is not read at all; otherwise a missing "value" key makes
		// getString throw JSONException.
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	public static HttpApplyTimeFree runTask(int bookId, OnHttpRequestListener<String> listener){
		HttpApplyTimeFree task = new HttpApplyTimeFree();
		task.getUrlParameters().put("bookId", bookId + "");
		task.setBackgroundRequest(true);
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
}
