/*
 * Fetches the details of one server-entered novel by book id. runTask fills the URL parameters,
 * marks the request as a background request and starts it. parseJson then turns the response's
 * "value" string into a ModelServerNovel and hands it to the listener. The task is returned so the
 * caller keeps a handle to it.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器录入小说详情
 */
public class HttpGetServerNovelDetail extends HttpRequestBaseTask<ModelServerNovel> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelDetail.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if (mListener != null) {
			// Parsing runs only when a listener is set, so without one the "value" field is never
			// read and no JSON error can come from here.
			ModelServerNovel books = new Gson().fromJson(jsonObject.getString("value"),
					ModelServerNovel.class);
			mListener.responseSuccess(books, this);
		}
	}

	/**
	 * 开启获取服务器录入小说详情任务
	 *
	 * @param bookId   书籍id
	 * @param listener 请求回调
	 * @return {@link HttpRequestBaseTask}
	 */
	public static HttpGetServerNovelDetail runTask(int bookId, OnHttpRequestListener<ModelServerNovel> listener) {
		HttpGetServerNovelDetail task = new HttpGetServerNovelDetail();
		// The book id travels as a decimal string, and openId is added only when user info exists.
		task.getUrlParameters().put("bookId", bookId + "");
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
}
