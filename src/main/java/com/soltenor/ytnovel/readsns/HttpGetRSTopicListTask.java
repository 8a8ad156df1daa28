package com.soltenor.ytnovel.readsns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A GET request for one page of readers' community topics (HttpGetAttendRSTopicList, HttpGetFavoriteRSTopicList,
 * HttpGetMyRSTopicList, HttpGetBookRSTopicList, HttpGetPlayerRSTopicList).
 */
public abstract class HttpGetRSTopicListTask extends HttpRequestBaseTask<List<ModelRSTopic>> {

	/**
	 * Gives the listener the topics Gson reads from jsonText. On a parse failure the error is logged and reaches the
	 * listener's responseException.
	 */
	protected void deliver(String jsonText) throws JSONException {
		List<ModelRSTopic> items = new ArrayList<ModelRSTopic>();
		try {
			items = new Gson().fromJson(jsonText, new TypeToken<List<ModelRSTopic>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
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
