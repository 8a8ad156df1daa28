/*
 * Fetches one page of a reply conversation inside a topic. runTask maps its six numeric arguments
 * onto request parameters and starts the task. parseJson decodes "value" into ModelTopicReply
 * objects and passes them to the single-argument responseSuccess; decoding errors are not caught
 * and leave parseJson by exception.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取帖子对话层
 */
public class HttpGetCircleTopicReplyConversation extends
		HttpRequestBaseTask<List<ModelTopicReply>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getTopicReplyConversation.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		String value = object.getString("value");
		Type type = new TypeToken<List<ModelTopicReply>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelTopicReply> list = gson.fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int pageIndex, int pageSize, int topicId,
			int lastFloor, int floorId,int floor,
			OnHttpRequestListener<List<ModelTopicReply>> listener) {
		HttpGetCircleTopicReplyConversation task = new HttpGetCircleTopicReplyConversation();
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		// Parameter names differ from argument names: lastFloor is sent as "floor" and floor as
		// "replyFloor", so swapping the two arguments changes which values the server receives
		// under each name.
		task.getUrlParameters().put("floor", lastFloor + "");
		task.getUrlParameters().put("floorId", floorId + "");
		task.getUrlParameters().put("replyFloor", floor + "");
		task.getUrlParameters().put("topicId", topicId + "");
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
