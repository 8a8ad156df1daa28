/*
 * Fetches the signed-in user's pen name and gives the "value" string to the listener together with
 * this task. runTask returns the started task, so the caller can keep a reference to it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserPenName extends HttpRequestBaseTask<String> {
	
	public static HttpGetUserPenName runTask(OnHttpRequestListener<String> listener) {
		HttpGetUserPenName task = new HttpGetUserPenName();
		// Requires a signed-in user, since getUserInfo() is used without a null check.
		task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/Novel/v3/getUserPenName.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException {
    	if (mListener != null) {
    		mListener.responseSuccess(jObject.getString("value"), this);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
