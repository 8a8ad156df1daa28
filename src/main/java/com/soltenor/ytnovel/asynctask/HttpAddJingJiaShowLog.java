/*
 * Records that a bidding ad was shown, carrying every value as a URL parameter and posting a fixed
 * "log=" body. runTask adds chapterId only when it is non-null, and openId only when a user is
 * logged in. parseJson leaves the reply unread and does not call the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加竞价展示记录
 * 
 */
public class HttpAddJingJiaShowLog extends HttpRequestBaseTask<Integer> {

	@Override
	public String getStringEntryPostData() {
		// The body holds no data; runTask puts everything into the query string.
		return "log=";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {

	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/addJingJiaShowLog.php";
	}

	public static void runTask(final int adUnion, final int jingJiaLogId , final String chapterId ,
			OnHttpRequestListener<Integer> listener) {
		HttpAddJingJiaShowLog http = new HttpAddJingJiaShowLog();
		http.setBackgroundRequest(true);
		http.setListener(listener);
		http.getUrlParameters().put("adUnion", "" + adUnion);
		http.getUrlParameters().put("jingJiaLogId", "" + jingJiaLogId);
		if (chapterId != null) {
			http.getUrlParameters().put("chapterId", chapterId);
		}
		// Without user info the openId parameter is simply left out.
		if (AccountManager.getInstance().getUserInfo() != null) {
			http.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		http.executeMyExecutor();
	}

}
