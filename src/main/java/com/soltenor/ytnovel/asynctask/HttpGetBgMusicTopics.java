/*
 * Fetches one page of background-music topics and returns them as ModelBgMusicTopic objects.
 * runTask sends only page and size, with no account parameter, and starts the task. parseJson
 * hands the "value" field to Gson with no decode step and passes the list to the listener. The
 * endpoint sits under the TxtBook path rather than the BestNovel path used by the other tasks
 * shown.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBgMusicTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBgMusicTopics extends
HttpRequestBaseTask<List<ModelBgMusicTopic>> {

	
	/**
	 * 获取背景音
	 */
	public static void runTask(int page, int pageSize,
			OnHttpRequestListener<List<ModelBgMusicTopic>> listener) {
		HttpGetBgMusicTopics task = new HttpGetBgMusicTopics();
		task.getUrlParameters().put("page", "" + page);
		task.getUrlParameters().put("size", "" + pageSize);
		
		task.setListener(listener);
		task.executeMyExecutor();
	}

	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/TxtBook/getBgMusicTopics.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		 String value = jo.getString("value");
		 Type type = new TypeToken<List<ModelBgMusicTopic>>() {
		 }.getType();
		 List<ModelBgMusicTopic> list = new Gson().fromJson(value, type);
		 if (mListener != null) {
				mListener.responseSuccess(list, this);
			}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
