/*
 * Fetches a page of replies for a given playerId from the getPlayerWSTopicReplyList endpoint. It
 * sends page, size and playerId as URL parameters, parses the raw "value" text with Gson into
 * ModelWSTopicReply items and passes them with the task to the listener.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerWSTopicReplyList extends HttpRequestBaseTask<List<ModelWSTopicReply>> {

	/**
	 * No openId is sent; the request depends only on the three ints, each sent as decimal text.
	 */
	public static void runTask(int page, int size,int playerId,OnHttpRequestListener<List<ModelWSTopicReply>> listener) {
		HttpGetPlayerWSTopicReplyList task = new HttpGetPlayerWSTopicReplyList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("playerId", playerId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/writesns/getPlayerWSTopicReplyList.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String jsonText = jo.getString("value");
		Type type = new TypeToken<List<ModelWSTopicReply>>() {}.getType();
		Gson oGson = new Gson();
		// There is no try block here, so a Gson parse failure leaves parseJson as Gson's own
		// unchecked exception rather than a JSONException.
		List<ModelWSTopicReply> items = oGson.fromJson(jsonText, type);
		// A JSON literal null in "value" reaches the listener as a null list.
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
