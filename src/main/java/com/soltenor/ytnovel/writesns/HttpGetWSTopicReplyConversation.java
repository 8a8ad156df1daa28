/*
 * Fetches one page of a reply conversation within a topic. runTask sends page, size, topicId,
 * floor, floorId and replyFloor as URL parameters to the getWSTopicReplyConversationV1 endpoint.
 * parseJson decodes "value" with BusinessUtil.decodeKeyForObject, turns it into ModelWSTopicReply
 * items with Gson and passes only the list to the listener.
 */
package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWSTopicReplyConversation extends HttpRequestBaseTask<List<ModelWSTopicReply>> {

	/**
	 * Six ints must be given in signature order (page, size, topicId, floor, floorId, replyFloor),
	 * while the map is filled in another order. Each is sent as decimal text.
	 */
	public static void runTask(int page, int size,int topicId,int floor,int floorId,int replyFloor,OnHttpRequestListener<List<ModelWSTopicReply>> listener) {
		HttpGetWSTopicReplyConversation task = new HttpGetWSTopicReplyConversation();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("floor", floor+"");
		task.getUrlParameters().put("floorId", floorId+"");
		task.getUrlParameters().put("replyFloor", replyFloor+"");
		task.getUrlParameters().put("topicId", topicId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/writesns/getWSTopicReplyConversationV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		// A missing "value" key throws JSONException before decoding starts.
		String jsonText = BusinessUtil.decodeKeyForObject(jo.getString("value"));
		Type type = new TypeToken<List<ModelWSTopicReply>>() {}.getType();
		Gson oGson = new Gson();
		// With no try block here, a Gson failure escapes as Gson's unchecked exception, not as a
		// JSONException.
		List<ModelWSTopicReply> items = oGson.fromJson(jsonText, type);
		if(mListener!=null){
			// The single-argument responseSuccess is used, so the listener gets the list without
			// the task.
			mListener.responseSuccess(items);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
