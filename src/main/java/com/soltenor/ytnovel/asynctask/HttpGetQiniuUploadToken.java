/*
 * Keeps four image-upload tokens cached in preferences and refreshes them from the server when
 * needed. runTask reads the four stored tokens and starts a request only when force is true or at
 * least one of them is empty. parseJson stores the value, ntToken, nctToken and nimToken fields
 * under their preference keys and then signals success with a null payload, so callers read the
 * tokens from preferences rather than from the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetQiniuUploadToken extends HttpRequestBaseTask<String> {
	
	public static void runTask(boolean force,
							   boolean backgroundRequest,
							   OnHttpRequestListener<String> listener) {
		String tokenString = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadImageToken");
		String ntTokenString = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadNtImageToken");
		String nctTokenString = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadNctImageToken");
		String nimTokenString = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadNimImageToken");

		// Example: with force false and all four tokens non-empty, this returns at once and the
		// listener is never called; with force true the request is made whatever is stored.
		if (!force && tokenString.length() > 0 && ntTokenString.length() > 0 && nctTokenString.length() > 0 && nimTokenString.length() > 0) {
			return;
		}

		HttpGetQiniuUploadToken task = new HttpGetQiniuUploadToken();
		task.setBackgroundRequest(backgroundRequest);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getQNUploadImageTokenV1.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// All four fields are read before anything is stored, so a reply missing any one of them
		// throws JSONException and leaves the old tokens untouched.
		String token = jsonObject.getString("value");
		String ntToken = jsonObject.getString("ntToken");
		String nctToken = jsonObject.getString("nctToken");
		String nimToken = jsonObject.getString("nimToken");

		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadImageToken", token);
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadNtImageToken", ntToken);
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadNctImageToken", nctToken);
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadNimImageToken", nimToken);

		if (mListener != null) {
			mListener.responseSuccess(null);
		}
	}

}
