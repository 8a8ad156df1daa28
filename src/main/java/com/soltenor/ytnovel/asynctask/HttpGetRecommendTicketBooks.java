/*
 * Fetches recommendation-ticket books grouped into ModelRecommendChannel entries and returns the
 * started task to the caller. parseJson decodes the value field, marks every book in every channel
 * as not local, and passes the channels with this task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐票书籍列表
 */

public class HttpGetRecommendTicketBooks extends HttpRequestBaseTask<List<ModelRecommendChannel>> {

	public static HttpGetRecommendTicketBooks runTask(OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
		HttpGetRecommendTicketBooks task = new HttpGetRecommendTicketBooks();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRecommendTicketBooks.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Gson gson = new Gson();
		Type listBooksType = new TypeToken<List<ModelRecommendChannel>>() {}.getType();
		// There is no catch here, so a missing or malformed value throws out of parseJson and the
		// listener gets no success call.
		List<ModelRecommendChannel> result = gson.fromJson(jsonObject.getString("value"), listBooksType);
		for (ModelRecommendChannel temp : result) {
			// Channels whose book list is null are skipped, so the inner loop only runs over real
			// lists.
			if (temp.getBooks() != null) {
				for (ModelBook book : temp.getBooks()) {
					book.setLocalBook(false);
				}
			}
		}

		if (mListener != null) {
			mListener.responseSuccess(result, this);
		}
	}

}
