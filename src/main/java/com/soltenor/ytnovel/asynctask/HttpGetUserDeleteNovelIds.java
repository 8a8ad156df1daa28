/*
 * Fetches the ids of novels the signed-in user has deleted. runTask adds the openId and starts the
 * request. parseJson passes the response's "value" string to the listener unchanged, so any
 * splitting of the ids is left to the caller.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserDeleteNovelIds extends HttpRequestBaseTask<String> {
	
	public static void runTask(OnHttpRequestListener<String> listener) {
		HttpGetUserDeleteNovelIds task = new HttpGetUserDeleteNovelIds();
		// With no signed-in user the openId parameter is left out, but the request is still sent.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getUserDeleteNovelIds.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException {
    	if (mListener != null) {
    		mListener.responseSuccess(jObject.getString("value"));
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
