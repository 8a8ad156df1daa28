/*
 * Fetches one page of the books the user has bought outright and delivers them to a listener as
 * ModelBook objects. runTask fills the URL parameters, sets the listener and starts the task on
 * the task executor. The reply's JSON object later arrives in parseJson, which decodes its value
 * field into a list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已购买的整本列表
 */

public class HttpGetPurchasedBooks extends HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(int page,
							   int size,
							   OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetPurchasedBooks task = new HttpGetPurchasedBooks();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.getUrlParameters().put("app", "ytnovel");
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		// openId is added only when user info exists; without it the request still goes out, keyed
		// by page, size, app and device ID.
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
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getPurchasedBooks.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing value field throws JSONException out of parseJson, and the listener then gets
		// no success call.
		String valueString = jsonObject.getString("value");
		Type listPublishBookHistoryType = new TypeToken<List<ModelBook>>() {}.getType();
		Gson gson = new Gson();
		List<ModelBook> books = gson.fromJson(valueString, listPublishBookHistoryType);
		// Each decoded book is flagged as not local before the list is handed on.
		for (ModelBook book : books) {
			book.setLocalBook(false);
		}

		if (mListener != null) {
			mListener.responseSuccess(books, this);
		}
	}

}
