/*
 * Fetches one page of the users in a circle. runTask sets the listener, adds circleId, page and
 * size, and starts the task. parseJson decodes "value" into ModelCircleUser objects and passes
 * them, with this task, to the listener. A decoding error is printed, and the listener then
 * receives the empty list created before decoding.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCircleUser;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCircleUserList extends
		HttpRequestBaseTask<List<ModelCircleUser>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getCircleUserList.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		Type type = new TypeToken<List<ModelCircleUser>>() {
		}.getType();
		List<ModelCircleUser> list = new ArrayList<ModelCircleUser>();
		Gson gson = new Gson();
		try {
			list = gson.fromJson(object.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int circleId, int pageIndex, int pageSize,
			OnHttpRequestListener<List<ModelCircleUser>> listener) {
		HttpGetCircleUserList task = new HttpGetCircleUserList();
		task.setListener(listener);
		task.getUrlParameters().put("circleId", circleId + "");
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		task.executeMyExecutor();
	}
}
