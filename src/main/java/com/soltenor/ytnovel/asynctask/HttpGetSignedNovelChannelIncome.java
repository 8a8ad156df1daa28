/*
 * Fetches the channel income for one book. It is built like the audio-channel task but calls its
 * own endpoint. parseJson hands the raw "value" string straight to the listener, and info changes
 * only through setInfo.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取频道收入信息
 */
public class HttpGetSignedNovelChannelIncome extends HttpRequestBaseTask<String> {

	private String info;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getSignedNovelChannelIncome.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing "value" key throws JSONException here, before the listener check, and no
		// callback follows.
		String income = jsonObject.getString("value");
		if (mListener != null) {
			mListener.responseSuccess(income, this);
		}
	}

	/**
	 * 开启获取频道收入信息任务
	 *
	 * @param bookId   作品id
	 * @param listener 请求回调
	 */
	public static void runTask(int bookId, OnHttpRequestListener<String> listener) {
		HttpGetSignedNovelChannelIncome task = new HttpGetSignedNovelChannelIncome();
		task.getUrlParameters().put("bookId", bookId + "");
		// The user's openId joins the parameters only when user info exists.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
