/*
 * Requests one page of favorite topics for a circle and turns the response into a list of
 * ModelTopic. runTask fills the URL parameters and starts the task, and parseJson later decodes
 * the "value" field with Gson and reports the list to the listener together with this task. A
 * missing or malformed "value" is printed, and the listener still receives the empty list created
 * before decoding.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取圈子中关注的主题帖列表
 */
public class HttpGetCircleFavoriteTopicList extends
		HttpRequestBaseTask<List<ModelTopic>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getFavoriteTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		Type type = new TypeToken<List<ModelTopic>>() {
		}.getType();
		List<ModelTopic> list = new ArrayList<ModelTopic>();
		Gson gson = new Gson();
		try {
			list = gson.fromJson(object.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.mListener != null) {
			this.mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int circleId, int pageIndex, int pageSize,
			OnHttpRequestListener<List<ModelTopic>> listener) {
		HttpGetCircleFavoriteTopicList task = new HttpGetCircleFavoriteTopicList();
		task.getUrlParameters().put("circleId", circleId + "");
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		// openId is added only when AccountManager holds user info; without it the request goes
		// out with circleId, page and size alone.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}

		task.setListener(listener);
		task.executeMyExecutor();
	}
}
