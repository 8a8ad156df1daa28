/*
 * Fetches the user's last unfinished room. It POSTs only the openId and keeps the parsed room and
 * its player list on the task. It then hands the reply's "value" string to the listener, which can
 * read the room and players through the getters on the task it receives.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLastUnfinishedRoom extends HttpRequestBaseTask<String> {

	private String ext;

	private ModelRoom lastRoom;

	private List<ModelRoomPlayer> players;

	/**
	 * The body starts with "&" because openId is the only field. With no signed-in user, the body
	 * is an empty string.
	 */
	@Override
	public String getStringEntryPostData() {
		String data = "";
		if (AccountManager.getInstance().getUserInfo() != null) {
			data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return data;
	}
 @Override
 protected boolean isPost() {
  return true;
 }
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/getLastUnfinishedRoom.php";
	}

	/**
	 * Players and lastRoom are parsed in separate try blocks, so a missing or malformed entry
	 * leaves only that field null and the other still fills. Only a missing "value" stops the
	 * listener from being called.
	 */
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<List<ModelRoomPlayer>>() {
			}.getType();
			players = gson.fromJson(json.getString("players"), type);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			lastRoom = gson.fromJson(json.getString("lastRoom"), ModelRoom.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this);
		}
	}

	/**
	 * No request fields are needed, so the task is started right after the listener is attached.
	 */
	public static HttpGetLastUnfinishedRoom runTask(OnHttpRequestListener<String> listener) {
		HttpGetLastUnfinishedRoom task = new HttpGetLastUnfinishedRoom();
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public ModelRoom getLastRoom() {
		return lastRoom;
	}

	public void setLastRoom(ModelRoom lastRoom) {
		this.lastRoom = lastRoom;
	}

	public List<ModelRoomPlayer> getPlayers() {
		return players;
	}

	public void setPlayers(List<ModelRoomPlayer> players) {
		this.players = players;
	}

}
