/*
 * Applies for a write-more arrangement on a book, sending bookId and, for a bound account, openId
 * as URL parameters. runTask starts the task in background mode and returns it, and parseJson
 * forwards the reply's "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyWriteMore extends HttpRequestBaseTask<String>{

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		// HttpApplyWriteMoreCancel sends the same parameters and differs only in this endpoint.
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applyWriteMore.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	public static HttpApplyWriteMore runTask(int bookId, OnHttpRequestListener<String> listener){
		HttpApplyWriteMore task = new HttpApplyWriteMore();
		task.getUrlParameters().put("bookId", bookId + "");
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
}
