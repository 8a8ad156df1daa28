/*
 * Fetches whole-book purchase records for one signed book in a chosen year and month, page by
 * page. It follows the same pattern as the single-chapter task: runTask converts each argument to
 * a string parameter, adds openId only when user info exists and starts the task. parseJson
 * decodes "value" into ModelSignedNovelBuyWhole items for the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelSignedNovelBuyWhole;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取当前登录作者已签约书的全本购买记录
 */
public class HttpGetSignedNovelMonthBuyWhole extends HttpRequestBaseTask<List<ModelSignedNovelBuyWhole>> {

	/**
	 * 开启获取当前登录作者已签约书的全本购买记录
	 *
	 * @param page           页码
	 * @param size           每页大小
	 * @param bookId         作品id
	 * @param year           年
	 * @param month          月
	 * @param lastHistoryId 上次读取key
	 * @param listener       请求回调
	 */
	public static void runTask(int page, int size, int bookId, String year, String month,
							   int lastHistoryId,
							   OnHttpRequestListener<List<ModelSignedNovelBuyWhole>> listener) {
		HttpGetSignedNovelMonthBuyWhole task = new HttpGetSignedNovelMonthBuyWhole();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		task.getUrlParameters().put("bookId", bookId + "");
		// Appending "" to year or month sends the text "null" when the caller passes null.
		task.getUrlParameters().put("year", year + "");
		task.getUrlParameters().put("month", month + "");
		// The last history key goes along with the page number on every request.
		task.getUrlParameters().put("lastHistoryId", lastHistoryId+"");
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getSignedNovelMonthBuyWhole.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		String value = jsonObject.getString("value");
		Type type = new TypeToken<List<ModelSignedNovelBuyWhole>>() {
		}.getType();
		Gson gson = new Gson();
		// The list is decoded whether or not a listener is attached; a Gson error here means no
		// callback at all.
		List<ModelSignedNovelBuyWhole> books = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(books, this);
		}
	}
}
