package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a topic. isPost is not overridden, so every input, including the reason text, goes in
 * URL parameters and there is no body.
 */
public class HttpDeleteRSTopic extends HttpRequestBaseTask<String> {

	public static HttpDeleteRSTopic runTask(int topicId, String reason,OnHttpRequestListener<String> listener) {
		HttpDeleteRSTopic task = new HttpDeleteRSTopic();
		task.getUrlParameters().put("topicId", topicId+"");
		task.getUrlParameters().put("reason", reason);
		// openId is added only when a user is logged in. Otherwise the request goes out without
		// it.
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/deleteRSTopic.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener!=null){
			// A missing "value" key throws JSONException before the listener is called.
			mListener.responseSuccess(jo.getString("value"),this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
