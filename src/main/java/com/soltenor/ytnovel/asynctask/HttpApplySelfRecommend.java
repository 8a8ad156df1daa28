/*
 * Sends a self-recommend request for one book. runTask puts bookId into the URL parameters, adds
 * the bound account's openId, marks the task as a background request and starts it on the task's
 * executor. No POST body is built, and the reply's "value" string goes to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplySelfRecommend extends HttpRequestBaseTask<String>{

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applySelfRecommend.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}
	
	public static void runTask(String bookId, OnHttpRequestListener<String> listener){
		HttpApplySelfRecommend task = new HttpApplySelfRecommend();
		task.getUrlParameters().put("bookId", bookId);
		// openId is added only when an account is bound, so an unbound user's request carries
		// bookId alone.
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}
	
}
