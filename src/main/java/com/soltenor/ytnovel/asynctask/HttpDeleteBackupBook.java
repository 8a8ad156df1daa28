/*
 * Sends a remote book id and an enable flag to the deleteBackupBook endpoint through URL
 * parameters, adding openId when a user is present. Unlike several other tasks here, it does not
 * call setBackgroundRequest. parseJson returns the "value" string together with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteBackupBook extends HttpRequestBaseTask<String> {
	
	public static void runTask(int remoteId, int enable, OnHttpRequestListener<String> listener){
		HttpDeleteBackupBook task = new HttpDeleteBackupBook();
		task.getUrlParameters().put("remoteId", remoteId + "");
        // enable is sent as given, converted to its decimal string, so 0 becomes "0".
        task.getUrlParameters().put("enable", enable + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/deleteBackupBook.php";
	}

	@Override
	protected void parseJson(JSONObject jo) throws JSONException {
		if(mListener != null) {
			String value = jo.getString("value");
			mListener.responseSuccess(value, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
