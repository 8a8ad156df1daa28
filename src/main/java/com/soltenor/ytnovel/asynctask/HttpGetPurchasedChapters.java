/*
 * Fetches one page of the chapters bought in the single book given by bookId and delivers them as
 * ModelPurchasedChapter objects. runTask sets page, size, app, bookId, device ID and, when a user
 * is logged in, openId as URL parameters before starting the task. parseJson decodes the reply's
 * value field and passes the list, together with this task, to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPurchasedChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已购买的章节列表
 */

public class HttpGetPurchasedChapters extends HttpRequestBaseTask<List<ModelPurchasedChapter>> {

	public static void runTask(int page,
							   int size,
							   int bookId,
							   OnHttpRequestListener<List<ModelPurchasedChapter>> listener) {
		HttpGetPurchasedChapters task = new HttpGetPurchasedChapters();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.getUrlParameters().put("app", "ytnovel");
		task.getUrlParameters().put("bookId", "" + bookId);
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		// openId is sent only when user info is present; otherwise the request relies on the
		// device ID alone.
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
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getPurchasedChapters.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// Unlike the list tasks that catch parse errors, a missing value field or a malformed list
		// escapes parseJson as an exception here, so the listener gets no success call.
		String valueString = jsonObject.getString("value");
		Type listPublishBookHistoryType = new TypeToken<List<ModelPurchasedChapter>>() {}.getType();
		Gson gson = new Gson();
		List<ModelPurchasedChapter> items = gson.fromJson(valueString, listPublishBookHistoryType);

		if (mListener != null) {
			mListener.responseSuccess(items, this);
		}
	}

}
