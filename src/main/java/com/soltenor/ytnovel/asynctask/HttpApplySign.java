/*
 * Applies for signing a book. runTask puts the qq contact and the book id into the URL parameters,
 * plus openId when an account is bound, then starts the task in background mode. parseJson hands
 * the reply's "value" string to the listener, if one is set.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplySign extends HttpRequestBaseTask<String>{

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applySign.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	public static void runTask(String qq, int bookId, OnHttpRequestListener<String> listener){
		HttpApplySign task = new HttpApplySign();
		task.getUrlParameters().put("qq", qq);
		// The int id becomes text by concatenation, for example 1024 becomes "1024".
		task.getUrlParameters().put("bookId", bookId + "");
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
}
