/*
 * Asks the server to open a book, sending bookId and, for a bound account, openId as URL
 * parameters with an empty body. The task runs in the background, and parseJson passes the "value"
 * string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyOpen extends HttpRequestBaseTask<String>{

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/applyOpen.php";
	}
	
	public static void runTask(int id, OnHttpRequestListener<String> listener) {
		HttpApplyOpen task = new HttpApplyOpen();
		// The int id becomes decimal text, so an id of 5 is sent as "5".
		task.getUrlParameters().put("bookId", "" + id);
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if(mListener != null) {
			mListener.responseSuccess(jsonObject.getString("value"), this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
