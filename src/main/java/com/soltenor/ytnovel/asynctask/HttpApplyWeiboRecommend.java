/*
 * Applies for a Weibo recommendation of a book. runTask puts bookId and the Weibo name into the
 * URL parameters, adds openId when an account is bound, and starts the task in background mode.
 * The task sends no POST body, and the server's "value" string is relayed to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApplyWeiboRecommend extends HttpRequestBaseTask<String>{

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applyWeiBoRecommend.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener != null){
			mListener.responseSuccess(json.getString("value"), this);
		}
	}
	
	public static void runTask(String bookId, String weiboName, OnHttpRequestListener<String> listener){
		HttpApplyWeiboRecommend task = new HttpApplyWeiboRecommend();
		task.getUrlParameters().put("bookId", bookId);
		// The parameter key is "weiBoName", with a capital B, and that is the name the server
		// receives.
		task.getUrlParameters().put("weiBoName", weiboName);
		if(BusinessUtil.isBindAccount()){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}
	
}
