/*
 * Switches follow messages off or on and passes the server's value string to the listener. runTask
 * sends the caller's state string and, when user info is loaded, openId as URL parameters. It then
 * starts the task without the background flag.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏蔽/开启关注消息
 * 
 */
public class HttpUpdateFollowMsgState extends HttpRequestBaseTask<String> {

	public static void runTask(String msgState,
			OnHttpRequestListener<String> listener) {
		HttpUpdateFollowMsgState task = new HttpUpdateFollowMsgState();
		// The state string is passed through as given; its values are not checked here.
		task.getUrlParameters().put("state", msgState);
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}

		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/updateFollowMsgState.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			// The single-argument responseSuccess is used, so the listener does not receive the
			// task.
			mListener.responseSuccess(json.getString("value"));
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
