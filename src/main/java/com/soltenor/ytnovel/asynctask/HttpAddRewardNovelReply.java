/*
 * Posts a reply to a reward-novel topic and returns the created reply. runTask stores the topic
 * id, floor, quoted user, quoted text and reply text. getStringEntryPostData collects account,
 * device and location data into one JSONObject and sends Cryptor.encode of its text as the body;
 * getContentType returns null. parseJson runs the reply's "value" through
 * BusinessUtil.decodeKeyForObject and uses Gson to turn the result into a ModelTopicReply for the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 添加悬赏小说评论
 * 
 */
public class HttpAddRewardNovelReply extends HttpRequestBaseTask<ModelTopicReply> {
	private String content;
	private int replyFloor;
	private String topicId;
	private String replyUserName;
	private String replyContentSimple;
	private int replyUserId;

	/**
	 * replayUserId is stored as replyUserId.
	 */
	public static HttpAddRewardNovelReply runTask(final String content, int replyFloor, final String topicId, int replayUserId, String replyUserName,
			String replyContentSimple, OnHttpRequestListener<ModelTopicReply> listener) {
		HttpAddRewardNovelReply task = new HttpAddRewardNovelReply();
		task.setTopicId(topicId);
		task.setBackgroundRequest(true);
		task.setReplyFloor(replyFloor);
		task.setReplyUserId(replayUserId);
		task.setReplyContentSimple(replyContentSimple);
		task.setReplyUserName(replyUserName);
		task.setContent(content);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		// Display name falls back to the device model plus a fixed suffix when no user is logged
		// in or the nickname is null or empty.
		String userName = MethodsUtil.getDeviceName() + "机型用户";
		// Stays null without user info, and the userHead key is then left out of the JSON.
		String userHead = null;
		// Stays "" without user info, so the JSON still always carries an openId key.
		String openId = "";
		if (AccountManager.getInstance().getUserInfo() != null) {
			if (AccountManager.getInstance().getUserInfo().getNickName() != null && AccountManager.getInstance().getUserInfo().getNickName().length() > 0) {
				userName = AccountManager.getInstance().getUserInfo().getNickName();
			}
			openId = AccountManager.getInstance().getUserInfo().getOpenId();
			userHead = AccountManager.getInstance().getUserInfo().getHeaderUrl();
		}
		String deviceId = MethodsUtil.getDeviceID();
		String channel = "ytnovel";

		// Null quoted fields become "", so these keys always hold strings; the normalized values
		// are written back into the fields.
		if (replyContentSimple == null) {
			replyContentSimple = "";
		}
		// Quoted text is cut to its first 50 characters: a 120-character quote keeps indexes 0 to
		// 49.
		if (replyContentSimple.length() > 50) {
			replyContentSimple = replyContentSimple.substring(0, 50);
		}
		if (replyUserName == null) {
			replyUserName = "";
		}
		String city = BusinessUtil.getLocation();
		// 加密
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", userName);
			jsonObject.put("topicId", topicId);
			jsonObject.put("content", content);
			jsonObject.put("channel", channel);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("replyFloor", replyFloor);
			jsonObject.put("openId", openId);
			if (userHead != null) {
				jsonObject.put("userHead", userHead);
			}
			jsonObject.put("replyContentSimple", replyContentSimple);
			jsonObject.put("replyUserName", replyUserName);
			jsonObject.put("replyUserId", replyUserId);
			jsonObject.put("city", city);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Cryptor.encode(jsonObject.toString());
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addRewardNovelReplyV1.php";
	}

	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		final String values = obj.getString("value");
		// The "value" string is encoded and must be decoded before Gson can read it as JSON.
		String json = BusinessUtil.decodeKeyForObject(values);
		ModelTopicReply model = new Gson().fromJson(json, ModelTopicReply.class);
		if (mListener != null) {
			mListener.responseSuccess(model, this);
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReplyFloor() {
		return replyFloor;
	}

	public void setReplyFloor(int replyFloor) {
		this.replyFloor = replyFloor;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyContentSimple() {
		return replyContentSimple;
	}

	public void setReplyContentSimple(String replyContentSimple) {
		this.replyContentSimple = replyContentSimple;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	@Override
	public String getContentType() {
		return null;
	}
}
