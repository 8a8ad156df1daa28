/*
 * Fetches one page of the players who favorited a given topic. runTask sends page, size and
 * topicId, with no account parameter, and starts the task. parseJson decodes the "value" field
 * into ModelPlayer objects and passes the list to the single-argument responseSuccess. On a
 * decoding error the listener gets the empty list created beforehand.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某一主题帖的收藏列表
 */
public class HttpGetCircleTopicFavoriteList extends
		HttpRequestBaseTask<List<ModelPlayer>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getTopicFavoriteList.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		Type type = new TypeToken<List<ModelPlayer>>() {
		}.getType();
		List<ModelPlayer> list = new ArrayList<ModelPlayer>();
		Gson gson = new Gson();
		try {
			list = gson.fromJson(object.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.mListener != null) {
			this.mListener.responseSuccess(list);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int pageIndex, int pageSize, int topicId,
			OnHttpRequestListener<List<ModelPlayer>> listener) {
		HttpGetCircleTopicFavoriteList task = new HttpGetCircleTopicFavoriteList();
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		task.getUrlParameters().put("topicId", topicId + "");
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
