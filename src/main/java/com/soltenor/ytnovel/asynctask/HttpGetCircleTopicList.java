/*
 * Loads one page of topics in a circle. runTask sets circleId, page, size and, when user info
 * exists, openId, then starts the task. parseJson reads "value", decodes it into ModelTopic
 * objects and passes them to the listener along with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCircleTopicList extends
		HttpRequestBaseTask<List<ModelTopic>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/circle/getTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		// Nothing here is caught: a missing "value" or malformed JSON makes parseJson throw before
		// the listener is called, instead of reporting an empty list.
		String value = object.getString("value");
		Type type = new TypeToken<List<ModelTopic>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelTopic> list = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int pageIndex, int pageSize, int circleId,
			OnHttpRequestListener<List<ModelTopic>> listener) {
		HttpGetCircleTopicList task = new HttpGetCircleTopicList();
		task.getUrlParameters().put("circleId", circleId + "");
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
