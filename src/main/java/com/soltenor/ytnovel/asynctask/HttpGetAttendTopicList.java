/*
 * Requests a page of topics from the attend-topic endpoint and delivers them as a ModelTopic list.
 * runTask sets page, size and openId before starting the task, and parseJson decodes the "value"
 * field and converts it with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAttendTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getAttendTopicListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String value = jo.getString("value");
		value = BusinessUtil.decodeKeyForObject(value);
		Type type = new TypeToken<List<ModelTopic>>() {
		}.getType();
		// The list starts empty, so if Gson fails below, the exception is caught and logged and
		// the listener still gets responseSuccess with this empty list rather than an error.
		List<ModelTopic> list = new ArrayList<ModelTopic>();
		Gson gson = new Gson();
		try {
			list = gson.fromJson(value, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	public static void runTask(int page, int pageSize,OnHttpRequestListener<List<ModelTopic>> listener) {
		HttpGetAttendTopicList task = new HttpGetAttendTopicList();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		// Only the user info is checked for null here; its openId is put into the parameters as
		// returned.
		if (AccountManager.getInstance().getUserInfo() != null) {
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
