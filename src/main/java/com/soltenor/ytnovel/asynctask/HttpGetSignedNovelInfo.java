/*
 * Fetches the logged-in author's signed books for a given book id. parseJson stores the response's
 * "ext" string in info, then decodes "value" as a list of strings and passes that list to the
 * listener. Because info is set before the callback, the listener can read it from the task handed
 * back to it.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登录作者已签约书籍信息
 */
public class HttpGetSignedNovelInfo extends HttpRequestBaseTask<List<String>> {
	
	private String info;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getSignedNovelInfoV1.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		String value = jsonObject.getString("value");
		Type type = new TypeToken<List<String>>() {}.getType();
		Gson gson = new Gson();
		// "ext" is read before the list is decoded, so a missing "ext" key fails the whole parse
		// and the listener is never called.
		info = jsonObject.getString("ext");
		List<String> books = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(books, this);
		}
	}

	/**
	 * 开启获取当前登录作者已签约书籍信息任务
	 *
	 * @param bookId   书籍id
	 * @param listener 请求回调
	 */
	public static void runTask(int bookId, OnHttpRequestListener<List<String>> listener) {
		HttpGetSignedNovelInfo task = new HttpGetSignedNovelInfo();
		// bookId is sent as a decimal string, and openId follows only when user info exists.
		task.getUrlParameters().put("bookId", bookId + "");
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
