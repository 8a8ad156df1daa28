/*
 * Requests one page of a book's chapters for which coins have been earned and returns them as
 * ModelOnlineChapter objects. runTask sends bookId, page and size with no account parameter and
 * starts the task, and parseJson converts the "value" field with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBestChapterEarnCoinList extends
		HttpRequestBaseTask<List<ModelOnlineChapter>> {

	/**
	 * 获取已赚金币章节列表
	 */
	public static void runTask(int bookId, int page, int pageSize,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
		HttpGetBestChapterEarnCoinList task = new HttpGetBestChapterEarnCoinList();
		task.getUrlParameters().put("bookId", "" + bookId);
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getChapterEarnCoinList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		 Type type = new TypeToken<List<ModelOnlineChapter>>() {
		 }.getType();
		 List<ModelOnlineChapter> list = new Gson().fromJson(
					jo.getString("value"), type);
		 if (mListener != null) {
				// This uses the single-argument responseSuccess overload, while the other tasks
				// shown also pass themselves as a second argument.
				mListener.responseSuccess(list);
			}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
