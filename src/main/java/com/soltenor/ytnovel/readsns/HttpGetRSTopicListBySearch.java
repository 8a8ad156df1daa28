/*
 * Searches topics by keyword, one page at a time. Unlike the other topic lists, it extends
 * HttpRequestBaseTask directly and repeats the Gson parse that HttpGetRSTopicListTask.deliver
 * does, with "value" read undecoded.
 */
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
 * Searches readers' community topics by keyword, one page; "value" is the list.
 */
public class HttpGetRSTopicListBySearch extends HttpRequestBaseTask<List<ModelRSTopic>> {

	public static void runTask(int page, int size,String keyword,OnHttpRequestListener<List<ModelRSTopic>> listener) {
		HttpGetRSTopicListBySearch task = new HttpGetRSTopicListBySearch();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		// The keyword is stored exactly as given, with no trimming and no check for null or empty.
		task.getUrlParameters().put("keyword", keyword);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/readsns/getRSTopicListBySearch.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		
		// The anonymous TypeToken subclass keeps the generic List<ModelRSTopic> type, which Gson
		// needs in order to build ModelRSTopic elements instead of plain maps.
		Type type = new TypeToken<List<ModelRSTopic>>() {}.getType();
		List<ModelRSTopic> items = new ArrayList<ModelRSTopic>();
		Gson oGson = new Gson();
		try {
			// "value" is parsed directly without decoding. A failure is logged and reaches the
			// listener's responseException.
			items = oGson.fromJson(jo.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null message into "null", so the rethrown JSONException
			// always carries some text.
			throw new JSONException(String.valueOf(e.getMessage()));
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
