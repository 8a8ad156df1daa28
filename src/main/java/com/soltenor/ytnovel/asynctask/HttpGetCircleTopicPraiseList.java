/*
 * Fetches one page of the players who praised a given topic. runTask sends page, size and topicId
 * and starts the task. parseJson decodes "value" into ModelPlayer objects and hands them to the
 * listener's single-argument responseSuccess.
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

/**
 * 获取某一主题帖的点赞列表
 */
public class HttpGetCircleTopicPraiseList extends
		HttpRequestBaseTask<List<ModelPlayer>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getTopicPraiseList.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		// There is no try block, so a missing "value" or malformed JSON throws out of parseJson
		// and the listener only hears of successful decodes.
		String value = object.getString("value");
		Type type = new TypeToken<List<ModelPlayer>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelPlayer> list = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int pageIndex, int pageSize, int topicId,
			OnHttpRequestListener<List<ModelPlayer>> listener) {
		HttpGetCircleTopicPraiseList task = new HttpGetCircleTopicPraiseList();
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		task.getUrlParameters().put("topicId", topicId + "");
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
