/*
 * Fetches a page of topics from the getFavoriteWSTopicListV1 endpoint. runTask puts page, size and
 * the optional openId into the URL parameters and starts the task. parseJson passes "value"
 * through BusinessUtil.decodeKeyForObject before Gson builds the ModelWSTopic list that goes to
 * the listener with the task.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetFavoriteWSTopicList extends HttpRequestBaseTask<List<ModelWSTopic>> {

	/**
	 * Returns void, so the only way back to the caller is the listener, which gets the task in
	 * responseSuccess.
	 */
	public static void runTask(int page, int size,OnHttpRequestListener<List<ModelWSTopic>> listener) {
		HttpGetFavoriteWSTopicList task = new HttpGetFavoriteWSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// openId is added only when AccountManager has user info; otherwise the key is absent.
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/writesns/getFavoriteWSTopicListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// A response with no "value" key throws JSONException here, before any decoding.
		String jsonText = BusinessUtil.decodeKeyForObject(jo.getString("value"));
		Type type = new TypeToken<List<ModelWSTopic>>() {}.getType();
		List<ModelWSTopic> items = new ArrayList<ModelWSTopic>();
		Gson oGson = new Gson();
		try {
			// A parse failure is logged and reaches the listener's responseException.
			items = oGson.fromJson(jsonText, type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(String.valueOf(e.getMessage()));
		}
		// When mListener is null the parsed list is discarded without error.
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
