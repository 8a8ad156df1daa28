/*
 * Asks the server to start the match in a room. It sends a POST with the room id and, when a user
 * is signed in, their openId. It passes the response's "value" string to the listener.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBeginMatch extends HttpRequestBaseTask<String> {

	private int roomId;

	@Override
	 protected boolean isPost() {
	  return true;
	 }

	/**
	 * When there is no signed-in user, the openId part is omitted. For example, room 12 gives
	 * "roomId=12&openId=<id>" with a user and just "roomId=12" without one.
	 */
	@Override
	public String getStringEntryPostData() {
		String data = "";
		data += "roomId=" + roomId;
		if (AccountManager.getInstance().getUserInfo() != null) {
			data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return data;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/beginMatch.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	/**
	 * The room id must be set before executeMyExecutor, because the POST body is built from the
	 * field.
	 */
	public static HttpBeginMatch runTask(int roomId, OnHttpRequestListener<String> listener) {
		HttpBeginMatch task = new HttpBeginMatch();
		task.setListener(listener);
		task.setRoomId(roomId);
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

}
