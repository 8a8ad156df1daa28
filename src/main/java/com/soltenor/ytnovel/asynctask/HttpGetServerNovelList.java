/*
 * Fetches one page of server-entered novels. runTask sets page, size, the "all" flag and the
 * user's openId, then starts the task. parseJson decodes the "value" array into a list and passes
 * it to the listener. Unlike the detail task, it catches Gson failures, so a malformed array still
 * produces a callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器录入小说列表
 */
public class HttpGetServerNovelList extends HttpRequestBaseTask<List<ModelServerNovel>> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelServerNovel>>() {
		}.getType();
		// The list starts empty, so if Gson throws below, the listener receives this empty list
		// instead of no callback.
		List<ModelServerNovel> books = new ArrayList<ModelServerNovel>();
		try {
			// Only the Gson call sits inside the try; a missing "value" key throws JSONException
			// out of parseJson before the listener runs.
			books = gson.fromJson(jsonObject.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(books, this);
		}
	}

	/**
	 * 开启获取服务器录入小说列表任务
	 *
	 * @param sortType 对应请求参数 all
	 * @param page     页码
	 * @param size     每页大小
	 * @param listener {@link OnHttpRequestListener}
	 */
	public static void runTask(int sortType, int page, int size, OnHttpRequestListener<List<ModelServerNovel>> listener) {
		HttpGetServerNovelList task = new HttpGetServerNovelList();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		// sortType is sent under the parameter name "all".
		task.getUrlParameters().put("all", sortType + "");
		// The user's openId is read directly with no check, so user info must exist before this
		// call.
		task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
