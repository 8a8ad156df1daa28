/*
 * Unbinds a given device from the user's multi-device login and passes the server's value string
 * to the listener. runTask puts the app name, the target device ID and openId, when user info is
 * loaded, into the URL parameters. It starts the task without the background flag.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *解绑设备(多端登录)
 */
public  class HttpUnbindDevice extends HttpRequestBaseTask<String> {

	public static void runTask(String deviceId, OnHttpRequestListener<String> listener){
		HttpUnbindDevice task = new HttpUnbindDevice() ;
		task.getUrlParameters().put("app", "ytnovel") ;
		// The device ID comes from the caller rather than from MethodsUtil.getDeviceID().
		task.getUrlParameters().put("deviceId", deviceId) ;
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId()) ;
		}
		
		task.setListener(listener) ;
		task.executeMyExecutor() ;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/Novel/v3/unbindDevice.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			// The single-argument responseSuccess is used, so the listener does not receive the
			// task.
			mListener.responseSuccess(json.getString("value")) ;
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
