/*
 * Fetches a page of channels, each holding a list of books, and delivers them as
 * ModelRecommendChannel objects. runTask sends only page and returns the started task. parseJson
 * decodes "value" with Gson and marks every nested book as not local before the listener gets the
 * list and the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPKChannels extends
		HttpRequestBaseTask<List<ModelRecommendChannel>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/vv/getPKChannels.php";
	}

	@Override
	protected void parseJson(JSONObject result) throws JSONException {
		Gson gson = new Gson();
		String data = result.getString("value");
		Type type = new TypeToken<List<ModelRecommendChannel>>() {
		}.getType();
		List<ModelRecommendChannel> list = gson.fromJson(data, type);
		for(ModelRecommendChannel channel : list){
			// Channels whose getBooks() is null are skipped so the inner loop does not throw;
			// books in all other channels are flagged as not local.
			if(channel.getBooks() != null){
				for(ModelBook book : channel.getBooks()){
					book.setLocalBook(false);
				}
			}
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}
	
	/**
	 * The returned task lets the caller match it against the task passed back with the response.
	 */
	public static HttpGetPKChannels runTask(int page,
			HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
		HttpGetPKChannels task = new HttpGetPKChannels();
		task.getUrlParameters().put("page", page+"");
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
