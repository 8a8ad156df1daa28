/*
 * Asks the server to dismiss a room. It POSTs the room id plus the signed-in user's openId when
 * one exists. It reports the reply's "value" string to the listener.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDismissRoom extends HttpRequestBaseTask<String> {

	private int roomId;
	 @Override
	 protected boolean isPost() {
	  return true;
	 }

	/**
	 * For example, room 5 with no signed-in user produces just "roomId=5". With a user it produces
	 * "roomId=5&openId=<id>".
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
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/dismissRoom.php";
	}

	/**
	 * If "value" is missing, getString throws and the listener is not called.
	 */
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	/**
	 * The room id is set before the task starts, because the body is read from it.
	 */
	public static HttpDismissRoom runTask(int roomId, OnHttpRequestListener<String> listener) {
		HttpDismissRoom task = new HttpDismissRoom();
		task.setListener(listener);
		task.setRoomId(roomId);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

}
