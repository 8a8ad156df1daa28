package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送礼物: sends count gifts of one kind to a player, paid with the sender's coins. The listener
 * gets the sender's remaining coins ("value").
 */
public class HttpSendGift extends HttpRequestBaseTask<Double> {

	private int userId;
	private int giftId;
	private int count;

	/**
	 * The started task is returned so the caller can keep a handle on it.
	 */
	public static HttpSendGift runTask(int userId, int giftId, int count, OnHttpRequestListener<Double> listener) {
		HttpSendGift task = new HttpSendGift();
		task.setBackgroundRequest(true);
		task.setUserId(userId);
		task.setGiftId(giftId);
		task.setCount(count);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		StringBuilder builder = new StringBuilder();
		builder.append("userId=").append(userId).append("&giftId=").append(giftId).append("&count=").append(count);
		if (AccountManager.getInstance().getUserInfo() != null) {
			builder.append("&openId=").append(AccountManager.getInstance().getUserInfo().getOpenId());
		}
		return builder.toString();
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/sendGift.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getDouble("value"), this);
		}
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
