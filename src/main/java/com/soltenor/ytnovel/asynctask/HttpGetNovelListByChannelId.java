/*
 * Requests a page of books for a channel and delivers them as ModelBook objects marked as not
 * local. runTask stores a caller-chosen request tag on the task, then sets page and size, plus
 * end, channelId and sort only when they pass their checks, and starts it. parseJson decodes
 * "value" with Gson, clears the local flag on every book and passes the list with the task, so the
 * listener can read the tag back through getRequestTag.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelListByChannelId extends
		HttpRequestBaseTask<List<ModelBook>> {
	/**
	 * Label kept only on the task object; it is never added to the URL parameters.
	 */
	private String requestTag;

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/vv/getNovelListByChannelId.php";
	}

	@Override
	protected void parseJson(JSONObject result) throws JSONException {
		Gson gson = new Gson();
		String data = result.getString("value");
		Type type = new TypeToken<List<ModelBook>>() {
		}.getType();
		List<ModelBook> list = gson.fromJson(data, type);
		// Every server book is flagged as not local before delivery; an empty array just skips the
		// loop.
		for (ModelBook book : list) {
			book.setLocalBook(false);
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}
	
	public static void runTask( String requestTag, String sort,
			int page, int size, String channelId,int end,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetNovelListByChannelId task = new HttpGetNovelListByChannelId();
		task.setRequestTag(requestTag);
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// A negative end such as -1 leaves the parameter out; 0 and above are sent, so end 0
		// becomes "0".
		if (end >= 0) {
			task.getUrlParameters().put("end", end + "");
		}
		if (channelId != null)
			task.getUrlParameters().put("channelId", channelId);
		if (sort != null)
			task.getUrlParameters().put("sort", sort);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
