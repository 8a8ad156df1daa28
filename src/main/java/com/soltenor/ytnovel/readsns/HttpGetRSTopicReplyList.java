/*
 * Loads one page of replies to a topic. The same response may also carry the topic itself and its
 * favorite flag, which callers read back through getTopic and getIsFavorite on the task passed to
 * responseSuccess. Both fields are set before the listener is called.
 */
package com.soltenor.ytnovel.readsns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRSTopicReplyList extends HttpRequestBaseTask<List<ModelRSTopicReply>> {

	/**
	 * openId is added only when a user is logged in.
	 */
	public static void runTask(int sort,int page, int size,int topicId,int needDetail,OnHttpRequestListener<List<ModelRSTopicReply>> listener) {
		HttpGetRSTopicReplyList task = new HttpGetRSTopicReplyList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("sort", sort+"");
		task.getUrlParameters().put("topicId", topicId+"");
		task.getUrlParameters().put("needDetail", needDetail+"");
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/getRSTopicReplyListV1.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String jsonText = BusinessUtil.decodeKeyForObject(jo.getString("value"));
		Type type = new TypeToken<List<ModelRSTopicReply>>() {}.getType();
		Gson oGson = new Gson();
		// Unlike the topic lists, a Gson failure here is not caught, so it leaves parseJson as
		// Gson's own exception rather than a JSONException.
		List<ModelRSTopicReply> items = oGson.fromJson(jsonText, type);
		
		// topic is optional in the response; when the key is missing, the field keeps its previous
		// value, which is null for a new task.
		if(jo.has("topic")){
			topic = oGson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("topic")), ModelRSTopic.class);
		}
		
		// isFavorite is required: getInt throws JSONException when the key is absent, so the
		// listener never hears of success.
		isFavorite = jo.getInt("isFavorite");
		
		if(mListener!=null){
			mListener.responseSuccess(items,this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
	private ModelRSTopic topic;
	private int isFavorite;

	public ModelRSTopic getTopic() {
		return topic;
	}

	public void setTopic(ModelRSTopic topic) {
		this.topic = topic;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

}
