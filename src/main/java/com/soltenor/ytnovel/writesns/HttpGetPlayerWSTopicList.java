/*
 * Fetches a page of topics for a given playerId from the getPlayerWSTopicList endpoint. runTask
 * sends page, size and playerId as URL parameters with no openId. parseJson hands "value" to Gson
 * without the BusinessUtil decoding the V1 list tasks use, and passes the ModelWSTopic list to the
 * listener with the task.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerWSTopicList extends HttpRequestBaseTask<List<ModelWSTopic>> {

	/**
	 * All three ints are sent as decimal text, e.g. playerId 305 becomes "305". No account
	 * information is read.
	 */
	public static void runTask(int page, int size,int playerId, OnHttpRequestListener<List<ModelWSTopic>> listener) {
		HttpGetPlayerWSTopicList task = new HttpGetPlayerWSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("playerId", playerId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/writesns/getPlayerWSTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// The raw "value" text is parsed as it is. A missing key throws JSONException here.
		String jsonText = jo.getString("value");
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
		// If "value" is the JSON literal null, the listener receives null instead of an empty
		// list.
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
