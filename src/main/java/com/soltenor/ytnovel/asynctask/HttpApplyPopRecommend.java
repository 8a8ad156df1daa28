/*
 * Asks for a popularity recommendation for a book that costs coins. bookId, coin and, for a bound
 * account, openId go into URL parameters with no body. Unlike the void runTask methods of the
 * other URL-parameter tasks, this one returns the started task. parseJson passes the "value"
 * string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请推荐之人气推荐
 */

public class HttpApplyPopRecommend extends HttpRequestBaseTask<String>{

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applyPopRecommend.php";
	}
	
	public static HttpApplyPopRecommend runTask(String bookId, int coin, OnHttpRequestListener<String> listener) {
		HttpApplyPopRecommend task = new HttpApplyPopRecommend();
		task.getUrlParameters().put("bookId", bookId);
		// The coin amount is sent as decimal text; for example, 300 becomes "300".
		task.getUrlParameters().put("coin", "" + coin);
		if(BusinessUtil.isBindAccount()) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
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
