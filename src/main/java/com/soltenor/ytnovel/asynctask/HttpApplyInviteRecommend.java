/*
 * Requests a friend-invite recommendation for a book. bookId and, for a bound account, openId go
 * into URL parameters, and there is no body. The task runs in the background, and parseJson hands
 * the "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请推荐之邀请好友推荐
 */

public class HttpApplyInviteRecommend extends HttpRequestBaseTask<String>{

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/applyInviteRecommend.php";
	}
	
	public static void runTask(String bookId, OnHttpRequestListener<String> listener) {
		HttpApplyInviteRecommend task = new HttpApplyInviteRecommend();
		task.getUrlParameters().put("bookId", bookId);
		// openId is read only after isBindAccount() returns true, and this call then dereferences
		// getUserInfo().
		if(BusinessUtil.isBindAccount()) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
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
