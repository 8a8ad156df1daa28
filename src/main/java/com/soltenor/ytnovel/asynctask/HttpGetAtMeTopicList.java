/*
 * Fetches a page of topics for the signed-in user from the server and hands the decoded list to a
 * listener. runTask builds the task, fills in the page, size and optional openId query parameters,
 * attaches the listener and starts it on the task's executor. The base task supplies the URL
 * through getUrl, and parseJson turns the response object into the result.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAtMeTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getAtMeTopicListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String value = jo.getString("value");
		// Gson parses the string returned by BusinessUtil.decodeKeyForObject, not the raw "value"
		// field.
		value = BusinessUtil.decodeKeyForObject(value);
		Type type = new TypeToken<List<ModelTopic>>() {
		}.getType();
		List<ModelTopic> list = new Gson().fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	public static void runTask(int page, int pageSize,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		HttpGetAtMeTopicList task = new HttpGetAtMeTopicList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		// openId is sent only when both the user info and its openId are non-null, so a request
		// made while logged out goes without it.
		if (AccountManager.getInstance().getUserInfo() != null
				&& AccountManager.getInstance().getUserInfo().getOpenId() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
