/*
 * Favorites a readers' community topic for the current account: topicId and openId go in URL
 * parameters, and the response's "value" string reaches the listener.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoriteRSTopic extends HttpRequestBaseTask<String> {

	public static void runTask(int topicId,OnHttpRequestListener<String> listener) {
		HttpFavoriteRSTopic task = new HttpFavoriteRSTopic();
		task.getUrlParameters().put("topicId", topicId+"");
		task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/readsns/favoriteRSTopic.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener!=null){
			// getString throws JSONException when "value" is absent; only the one-argument
			// responseSuccess is called, so the listener gets no task.
			mListener.responseSuccess(jo.getString("value"));
		}
	}

	@Override
	public String getStringEntryPostData() {
		// Null means no request body, since all inputs travel as URL parameters.
		return null;
	}

}
