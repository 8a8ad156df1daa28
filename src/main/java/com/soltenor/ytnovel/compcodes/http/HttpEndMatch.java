/*
 * Reports the end of a match to the server. It POSTs the room id, the word count reached and the
 * signed-in user's openId when one exists, then passes the reply's "value" string to the listener.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEndMatch extends HttpRequestBaseTask<String> {

	private int roomId;

	private int wordCount;

	@Override
	 protected boolean isPost() {
	  return true;
	 }

	/**
	 * For example, room 9 with 1200 words and no signed-in user sends "roomId=9&wordCount=1200".
	 * With a user, "&openId=<id>" is appended.
	 */
	@Override
	public String getStringEntryPostData() {
		String data = "";
		data += "roomId=" + roomId;
		data += "&wordCount=" + wordCount;
		if (AccountManager.getInstance().getUserInfo() != null) {
			data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return data;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/endMatch.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	/**
	 * Both room and word count are stored before executeMyExecutor, since getStringEntryPostData
	 * reads them.
	 */
	public static HttpEndMatch runTask(int roomId, int wordCount, OnHttpRequestListener<String> listener) {
		HttpEndMatch task = new HttpEndMatch();
		task.setListener(listener);
		task.setRoomId(roomId);
		task.setWordCount(wordCount);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

}
