/*
 * Requests deletion of a user's head image. It places id, an optional imageUrl and the current
 * openId into the URL parameter map before starting the task. No body is produced, since
 * getStringEntryPostData returns null. The server's "value" string reaches the listener through
 * the one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDelUserHead extends HttpRequestBaseTask<String> {
	
	public static void runTask(int id, String imageUrl, OnHttpRequestListener<String> listener){
		HttpDelUserHead task = new HttpDelUserHead();
		task.getUrlParameters().put("id", id + "");
        if (imageUrl != null) {
            task.getUrlParameters().put("imageUrl", imageUrl);
        }
        // openId is read once, here when the task starts, so a user who logs in later does not
        // change this request.
        if( AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/delUserHead.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener != null) {
			String value = jo.getString("value");
			mListener.responseSuccess(value);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
