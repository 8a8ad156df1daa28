/*
 * Searches topics by keyword. runTask sends page, size and keyword as URL parameters to a fixed
 * absolute address rather than one built from ConstantsUtil.URL_BASE. parseJson turns "value" into
 * ModelWSTopic items with Gson, and they go to the listener with the task.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWSTopicListBySearch extends HttpRequestBaseTask<List<ModelWSTopic>> {

	/**
	 * keyword is put into the map exactly as given, so a null keyword is stored as a null value.
	 * page and size go out as decimal text.
	 */
	public static void runTask(int page, int size,String keyword,OnHttpRequestListener<List<ModelWSTopic>> listener) {
		HttpGetWSTopicListBySearch task = new HttpGetWSTopicListBySearch();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("keyword", keyword);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		// This task does not use ConstantsUtil.URL_BASE, so changing the base URL leaves search on
		// this address.
		return "http://api.novel.example/snstopic/getWSTopicListBySearch.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		
		Type type = new TypeToken<List<ModelWSTopic>>() {}.getType();
		List<ModelWSTopic> items = new ArrayList<ModelWSTopic>();
		Gson oGson = new Gson();
		try {
			// "value" is parsed directly without decoding. A failure is logged and reaches the
			// listener's responseException.
			items = oGson.fromJson(jo.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(String.valueOf(e.getMessage()));
		}
		
		// A JSON literal null in "value" gives the listener a null list.
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
