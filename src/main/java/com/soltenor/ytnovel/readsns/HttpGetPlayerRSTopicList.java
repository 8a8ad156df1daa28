package com.soltenor.ytnovel.readsns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of topics for the given playerId. No openId is sent, so the result does not
 * depend on who is logged in.
 */
public class HttpGetPlayerRSTopicList extends HttpRequestBaseTask<List<ModelRSTopic>> {

	public static void runTask(int page, int size,int playerId, OnHttpRequestListener<List<ModelRSTopic>> listener) {
		HttpGetPlayerRSTopicList task = new HttpGetPlayerRSTopicList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("playerId", playerId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/getPlayerRSTopicList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// Unlike the V1 endpoints, "value" is read as plain JSON without
		// BusinessUtil.decodeKeyForObject.
		String jsonText = jo.getString("value");
		Type type = new TypeToken<List<ModelRSTopic>>() {}.getType();
		List<ModelRSTopic> items = new ArrayList<ModelRSTopic>();
		Gson oGson = new Gson();
		try {
			// A parse failure is logged, and the empty list goes to the listener.
			items = oGson.fromJson(jsonText, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
