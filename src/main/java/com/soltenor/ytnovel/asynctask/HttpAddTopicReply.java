/*
 * Sends a reply to a forum topic and returns the server's copy of it as a ModelTopicReply. runTask
 * copies the reply details onto a new task and starts it. The overrides give HttpRequestBaseTask
 * the URL, a POST flag and the body. The body is a JSON object built from the task fields, the
 * signed-in account, the device id and the location, passed through Cryptor.encode. parseJson
 * reads the response's "value" string, runs it through BusinessUtil.decodeKeyForObject, parses it
 * with Gson and hands the result to the listener.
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

public class HttpAddTopicReply extends HttpRequestBaseTask<ModelTopicReply>{
	private String topicId;
	private String content;
	/**
	 * Floor number of the post being replied to, sent as a JSON number.
	 */
	private int replyFloor;
	private int replyUserId;
	private String replyUserName;
	/**
	 * Quoted text of the post being replied to; getStringEntryPostData trims it in place to at
	 * most 50 characters before sending.
	 */
	private String replyContentSimple;
	
	/**
	 * topicId is sent under its own key. The task runs as a background
	 * request.
	 */
	public static HttpAddTopicReply runTask(String content, int replyFloor, String topicId, int replyUserId, String replyUserName, String replyContentSimple,
			 OnHttpRequestListener<ModelTopicReply> listener) {
		// Each field set here is read later in getStringEntryPostData, so all of them must be set
		// before executeMyExecutor starts the request.
		HttpAddTopicReply task = new HttpAddTopicReply();
		task.setTopicId(topicId);
		task.setBackgroundRequest(true);
		task.setReplyFloor(replyFloor);
		task.setReplyUserId(replyUserId);
		task.setReplyContentSimple(replyContentSimple);
		task.setReplyUserName(replyUserName);
		task.setContent(content);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getContentType() {
		return null;
	}
	@Override
	public String getStringEntryPostData() {
		// The default name is the device name plus a fixed suffix. It is replaced only when the
		// account has a non-empty nickname, so a null or "" nickname keeps the device-based name.
		String accout = MethodsUtil.getDeviceName() + "机型用户";
		// With no account info, openId is sent as "" and userHead stays null.
		String openId = "";
		String userHead = null;
		if (AccountManager.getInstance().getUserInfo() != null) {
			String nickName = AccountManager.getInstance().getUserInfo().getNickName();
			if (nickName != null && nickName.length() > 0) {
				accout = nickName;
			}
			openId = AccountManager.getInstance().getUserInfo().getOpenId();
			userHead = AccountManager.getInstance().getUserInfo().getHeaderUrl();
		}
		String deviceId = MethodsUtil.getDeviceID();
		// The null check must come before the length check, or length() would throw; for example,
		// 80 characters of quoted text become the first 50.
		if(replyContentSimple == null) {
			replyContentSimple = "";
		}
		if(replyContentSimple.length() > 50) {
			replyContentSimple = replyContentSimple.substring(0, 50);
		}
		// A null replyUserName is sent as "" so that the key is always present in the body.
		if(replyUserName == null )
			replyUserName = "";
		
		String city = BusinessUtil.getLocation();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", accout);
			jsonObject.put("topicId", topicId);
			jsonObject.put("content", content);
			jsonObject.put("channel", "ytnovel");
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("replyFloor", replyFloor);
			jsonObject.put("openId", openId);
			// The userHead key is left out of the body entirely when the account has no header
			// URL.
			if(userHead != null)
				jsonObject.put("userHead", userHead);
			jsonObject.put("replyContentSimple", replyContentSimple);
			jsonObject.put("replyUserName", replyUserName);
			jsonObject.put("replyUserId", replyUserId);
			jsonObject.put("city", city);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		String postString = jsonObject.toString();
		String encodeString = Cryptor.encode(postString);
		return encodeString;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/addTopicReplyV2.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when "value" is missing, so parseJson ends before the
		// listener is called.
		String resultString = jsonObject.getString("value");
		resultString = BusinessUtil.decodeKeyForObject(resultString);
		Gson gson = new Gson();
		ModelTopicReply result = gson.fromJson(resultString, ModelTopicReply.class);
		if(mListener != null) {
			mListener.responseSuccess(result, this);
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

}
