/*
 * Requests one page of suggested players for a blacklist and returns them as ModelPlayer objects.
 * runTask sends page and size and starts the task, and parseJson converts the "value" field with
 * Gson and calls the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBlackListSuggest extends
		HttpRequestBaseTask<List<ModelPlayer>> {

	/**
	 * 获取黑名单建议列表
	 */
	public static HttpGetBlackListSuggest runTask(int page, int pageSize,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
		HttpGetBlackListSuggest task = new HttpGetBlackListSuggest();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		task.setListener(listener);
		task.executeMyExecutor();
		// The task is returned after executeMyExecutor, so it has already been started when the
		// caller receives it.
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getBlackListSuggest.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String value = jo.getString("value");
		Type type = new TypeToken<List<ModelPlayer>>() {
		}.getType();
		List<ModelPlayer> list = new Gson().fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
