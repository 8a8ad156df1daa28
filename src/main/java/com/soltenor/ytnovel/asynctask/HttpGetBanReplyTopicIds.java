/*
 * Loads the list of topics whose replies are banned for the current user. runTask adds the openId
 * when user info exists, runs the request as a background one and starts it, and retryRequest is
 * overridden to return true. parseJson converts the "value" field straight to ModelBanTopicReply
 * objects with Gson, with no decodeKeyForObject step, and passes the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBanTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBanReplyTopicIds extends HttpRequestBaseTask<List<ModelBanTopicReply>> {

	/**
	 * 获取被禁止回复的帖子
	 */
	public static void runTask(HttpRequestBaseTask.OnHttpRequestListener<List<ModelBanTopicReply>> listener) {
		HttpGetBanReplyTopicIds task = new HttpGetBanReplyTopicIds();
		if(AccountManager.getInstance().getUserInfo() != null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getBanReplyTopicIds.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		String value = jo.getString("value");
		Type type = new TypeToken<List<ModelBanTopicReply>>() {
		}.getType();
		// If the value is malformed, Gson throws an unchecked parse exception here rather than
		// JSONException.
		List<ModelBanTopicReply> list = new Gson().fromJson(value, type);
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected boolean retryRequest() {
		return true;
	}

}
