/*
 * Fetches one page of recommended circles as ModelCircle entries. runTask sets only page and size
 * as URL parameters, so the request carries no user identity. parseJson decodes the value field
 * and passes the list with this task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取推荐圈列表
 */

public class HttpGetRecommendCircleList extends HttpRequestBaseTask<List<ModelCircle>> {

	public static void runTask(int page,
							   int size,
							   OnHttpRequestListener<List<ModelCircle>> listener) {
		HttpGetRecommendCircleList task = new HttpGetRecommendCircleList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + size);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/circle/getRecommendCircleList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type listPublishBookHistoryType = new TypeToken<List<ModelCircle>>() {}.getType();
		List<ModelCircle> values = new ArrayList<>();
		Gson gson = new Gson();
		// A missing or malformed value is printed and ignored, and the listener then receives the
		// empty list rather than an error.
		try {
			String valueString = jsonObject.getString("value");
			values = gson.fromJson(valueString, listPublishBookHistoryType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.responseSuccess(values, this);
		}
	}

}
