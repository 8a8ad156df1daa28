/*
 * Loads one page of replies for a topic and, alongside them, the topic's detail data. runTask
 * builds the request, choosing a sort parameter from the stored "ReplySort" preference and adding
 * topicType and openId only when available. parseJson decodes the replies, then fills the topic,
 * circle, voteItemId, voteItems and isFavorite fields before calling the listener with this task,
 * so a listener reads those fields from the task it receives. Each optional part is decoded in its
 * own try block, so one missing or malformed part leaves that field unchanged without blocking the
 * rest.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.model.ModelTopicVoteItem;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某一主题帖的回复列表
 */
public class HttpGetCircleTopicReplyList extends
		HttpRequestBaseTask<List<ModelTopicReply>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE
				+ "/BestNovel/circle/getTopicReplyListV1.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		// The reply list is required: a missing "value" or malformed JSON throws before any field
		// is set, and the listener is never called.
		String value = object.getString("value");
		Type type = new TypeToken<List<ModelTopicReply>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelTopicReply> list = gson.fromJson(value, type);
		try {
			setTopic(gson.fromJson(object.getString("topic"), ModelTopic.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			setCircle(gson.fromJson(object.getString("circle"),
					ModelCircle.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			setVoteItemId(object.getInt("voteItemId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Type typeVoteItems = new TypeToken<List<ModelTopicVoteItem>>() {
			}.getType();
			// The cast restores the element type that Gson's generic fromJson cannot infer from a
			// Type argument.
			setVoteItems((List<ModelTopicVoteItem>) gson.fromJson(
					object.getString("voteItems"), typeVoteItems));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the fields above, isFavorite is not guarded: without it a JSONException leaves
		// parseJson after the earlier fields are already set, and the listener is not called.
		setIsFavorite(object.getInt("isFavorite"));
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	public static void runTask(int pageIndex, int pageSize, int topicId,
			int needDetail, String topicType,
			OnHttpRequestListener<List<ModelTopicReply>> listener) {
		HttpGetCircleTopicReplyList task = new HttpGetCircleTopicReplyList();
		task.getUrlParameters().put("page", pageIndex + "");
		task.getUrlParameters().put("size", pageSize + "");
		// sort=1 is sent only when the stored ReplySort value is 0; any other value sends no sort
		// parameter at all.
		if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReplySort") == 0) {
			task.getUrlParameters().put("sort", "1");
		}
		task.getUrlParameters().put("topicId", topicId + "");
		task.getUrlParameters().put("needDetail", needDetail + "");
		// A null topicType is left out of the request rather than sent.
		if (topicType != null) {
			task.getUrlParameters().put("topicType", topicType);
		}
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	/**
	 * These fields are filled by parseJson from the same response and read by the listener through
	 * the task passed to responseSuccess; each keeps its previous value when its part of the
	 * response fails to decode.
	 */
	private ModelTopic topic;
	private List<ModelTopicVoteItem> voteItems;
	private int voteItemId;
	private int isFavorite;
	private ModelCircle circle;

	public ModelTopic getTopic() {
		return topic;
	}

	public void setTopic(ModelTopic topic) {
		this.topic = topic;
	}

	public List<ModelTopicVoteItem> getVoteItems() {
		return voteItems;
	}

	public void setVoteItems(List<ModelTopicVoteItem> voteItems) {
		this.voteItems = voteItems;
	}

	public int getVoteItemId() {
		return voteItemId;
	}

	public void setVoteItemId(int voteItemId) {
		this.voteItemId = voteItemId;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public ModelCircle getCircle() {
		return circle;
	}

	public void setCircle(ModelCircle circle) {
		this.circle = circle;
	}
}
