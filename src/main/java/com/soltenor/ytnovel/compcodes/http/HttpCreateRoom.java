/*
 * Creates a competition room on the server. The description and password are sent as a
 * form-encoded POST. The reply is parsed into the new room, its player list and an optional ext
 * string. The room goes to the listener, while players and ext stay on the task, which is passed
 * as the listener's second argument, for reading through the getters.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.alipay.sdk.pay.demo.Base64;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreateRoom extends HttpRequestBaseTask<ModelRoom> {

	private String password;

	private String desc;

	private List<ModelRoomPlayer> players;

	private String ext;

	private String maxCount;

	private String targetMinute;

	private String targetWordCount;
 @Override
 protected boolean isPost() {
  return true;
 }
	/**
	 * The password is Base64-encoded and then URL-encoded, and the description is URL-encoded.
	 * Both results overwrite the fields, so getPassword and getDesc return the encoded text
	 * afterwards. Both must be non-null, because getBytes and URLEncoder.encode are called on them
	 * directly. The three numeric settings are sent exactly as given.
	 */
	@Override
	public String getStringEntryPostData() {
		try {
			password = Base64.encode(password.getBytes());
			password = URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			desc = URLEncoder.encode(desc, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = "";
		data += "descp=" + desc;
		data += "&password=" + password;
		data += "&targetWordCount=" + targetWordCount;
		data += "&targetMinute=" + targetMinute;
		data += "&maxCount=" + maxCount;
		if (AccountManager.getInstance().getUserInfo() != null) {
			data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return data;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/compcode/createRoom.php";
	}

	/**
	 * A missing or malformed "value" or "players" throws out of this method before the listener
	 * runs. A missing "ext" is only printed and leaves ext null.
	 */
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		ModelRoom value = gson.fromJson(json.getString("value"), ModelRoom.class);
		// A TypeToken is needed so Gson knows the element type of the generic list.
		players = gson.fromJson(json.getString("players"), new TypeToken<List<ModelRoomPlayer>>() {
		}.getType());
		try {
			ext = json.getString("ext");
		} catch (Exception e0) {
			e0.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(value, this);
		}
	}

	/**
	 * Every field the POST body needs is set before executeMyExecutor starts the request.
	 */
	public static HttpCreateRoom runTask(String desc, String password, String maxCount, String targetMinute, String targetWordCount,
	 OnHttpRequestListener<ModelRoom> listener) {
		HttpCreateRoom task = new HttpCreateRoom();
		task.setDesc(desc);
		task.setTargetMinute(targetMinute);
		task.setTargetWordCount(targetWordCount);
		task.setMaxCount(maxCount);
		task.setPassword(password);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<ModelRoomPlayer> getPlayers() {
		return players;
	}

	public void setPlayers(List<ModelRoomPlayer> players) {
		this.players = players;
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getTargetMinute() {
		return targetMinute;
	}

	public void setTargetMinute(String targetMinute) {
		this.targetMinute = targetMinute;
	}

	public String getTargetWordCount() {
		return targetWordCount;
	}

	public void setTargetWordCount(String targetWordCount) {
		this.targetWordCount = targetWordCount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

}
