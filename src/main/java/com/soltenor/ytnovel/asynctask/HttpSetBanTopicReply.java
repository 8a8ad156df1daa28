/*
 * Posts a ban or block action on a topic, selected by an integer type, and reports completion
 * without a payload. runTask sets topicId and type, marks the request as background, attaches the
 * listener and starts it. getStringEntryPostData then reads those fields.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封锁主题/屏蔽回复
 * 
 */
public class HttpSetBanTopicReply extends HttpRequestBaseTask<String> {

	private int topicId;
	/**
	 * Sent unchanged as the first form field; this class does not check its range.
	 */
	private int type;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static HttpSetBanTopicReply runTask(int topicId, int type,
			OnHttpRequestListener<String> listener) {
		HttpSetBanTopicReply task = new HttpSetBanTopicReply() ;
		task.setTopicId(topicId) ;
		task.setType(type) ;
		task.setBackgroundRequest(true) ;
		task.setListener(listener) ;
		task.executeMyExecutor() ;
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		StringBuilder builder = new StringBuilder() ;
		builder.append("type=").append(type) ;
		builder.append("&topicId=").append(topicId) ;
		// The openId key is always written, so with no user loaded the body ends with an empty
		// value, e.g. type=1&topicId=7&openId=.
		builder.append("&openId=") ;
		if (AccountManager.getInstance().getUserInfo() != null) {
			builder.append(AccountManager.getInstance().getUserInfo().getOpenId()) ;
		}
		return builder.toString() ;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/setBanTopicReply.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			// The response body is not read; the listener gets null as its result whatever the
			// JSON holds.
			mListener.responseSuccess(null, this);
		}
	}

}
