/*
 * Fetches the recommended search keywords as a raw string and passes it to the listener without
 * parsing. runTask sends likeFemale as "1" or "0" from BusinessUtil.likeFemale() and marks the
 * request as a background request.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐的搜索词列表
 */

public class HttpGetRecommendSearchKey extends HttpRequestBaseTask<String> {

	public static void runTask(OnHttpRequestListener<String> listener) {
		HttpGetRecommendSearchKey task = new HttpGetRecommendSearchKey();
		if (BusinessUtil.likeFemale()) {
			task.getUrlParameters().put("likeFemale", "1");
		} else {
			task.getUrlParameters().put("likeFemale", "0");
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v2/getRecommendSearchKey.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// The value is read only when a listener is set; otherwise the reply is ignored.
		if (mListener != null) {
			String value = jsonObject.getString("value");
			mListener.responseSuccess(value);
		}
	}

}
