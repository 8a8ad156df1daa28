/*
 * Asks the mergeCoin endpoint for a coin amount and hands the reply's "value" to the listener as a
 * double. Its parameters are sent as URL parameters rather than a body.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMergeCoin extends HttpRequestBaseTask<Double> {
	/**
	 * Adds app and deviceId to the URL parameters, and openId only when a user is logged in.
	 * Returns nothing, unlike the login tasks.
	 */
	public static void runTask(OnHttpRequestListener<Double> listener) {
		HttpMergeCoin httpMergeCoin = new HttpMergeCoin();
		httpMergeCoin.getUrlParameters().put("app", "ytnovel");
		httpMergeCoin.getUrlParameters().put("deviceId",
				MethodsUtil.getDeviceID());
		if (AccountManager.getInstance().getUserInfo() != null) {
			httpMergeCoin.getUrlParameters().put(
					"openId",
					AccountManager.getInstance().getUserInfo().getOpenId());
		}
		httpMergeCoin.setListener(listener);
		httpMergeCoin.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/mergeCoin.php";
	}

	/**
	 * Null means no body is supplied; all input travels in the URL parameters.
	 */
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if (mListener != null) {
			// getDouble also accepts a numeric string, e.g. "3.5" gives 3.5; non-numeric text
			// throws JSONException.
			mListener.responseSuccess(jsonObject.getDouble("value"));
		}
	}
}
