/*
 * Fetches one page of recommended novels, optionally filtered by channel and sorted, and delivers
 * them as ModelBook objects. The two runTask overloads differ only in that the second also records
 * a caller-chosen request tag and adds a sort parameter. parseJson decodes the value field into
 * the books field, marks each book as not local, and posts an empty message to mHandler.
 * mHandler's handleMessage then delivers books and this task to the listener on the handler's
 * thread.
 */
package com.soltenor.ytnovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐小说列表
 */

public class HttpGetRecommendNovelList extends HttpRequestBaseTask<List<ModelBook>> {

	/**
	 * Never sent to the server; it is only stored on the task and can be read through
	 * getRequestTag from the task handed to the listener.
	 */
	private String					requestTag;						// 请求tag
	/**
	 * Holds the decoded list between parseJson and handleMessage, since the message itself carries
	 * no data.
	 */
	private List<ModelBook>			books;

	public static void runTask(int page,
							   int size,
							   String channelId,
							   OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetRecommendNovelList task = new HttpGetRecommendNovelList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		// A null channelId is simply left out of the query, so the server gets no channel filter.
		if (channelId != null) {
			task.getUrlParameters().put("channelId", channelId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public static void runTask(String requestTag,
							   String sort,
							   int page,
							   int size,
							   String channelId,
							   OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetRecommendNovelList task = new HttpGetRecommendNovelList();
		task.setRequestTag(requestTag);
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		if (channelId != null) {
			task.getUrlParameters().put("channelId", channelId);
		}
		// A null sort is likewise omitted rather than sent as an empty parameter.
		if (sort != null) {
			task.getUrlParameters().put("sort", sort);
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
		return ConstantsUtil.URL_BASE + "/BestNovel/v2/getRecommendNovelList1.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		String valueString = jsonObject.getString("value");
		Type listPublishBookHistoryType = new TypeToken<List<ModelBook>>() {}.getType();
		Gson gson = new Gson();
		books = gson.fromJson(valueString, listPublishBookHistoryType);
		for (ModelBook book : books) {
			book.setLocalBook(false);
		}

		if (mListener != null) {
			// The null check here is what lets handleMessage call mListener without its own check.
			mHandler.sendEmptyMessage(0);
		}
	}

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * Created by the no-argument Handler constructor when the task is constructed, so it is bound
	 * to the Looper of the thread that calls runTask, and that thread must have one.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mListener.responseSuccess(books, HttpGetRecommendNovelList.this);
		}
	};

}
