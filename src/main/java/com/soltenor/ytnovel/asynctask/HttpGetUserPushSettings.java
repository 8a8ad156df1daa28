/*
 * Loads the push-notification settings for the "ytnovel" app and the signed-in user. parseJson
 * decodes the "value" JSON string with Gson into a single ModelPushSetting and passes it to the
 * listener along with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.push.ModelPushSetting;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserPushSettings extends HttpRequestBaseTask<ModelPushSetting> {
	
	public static void runTask(OnHttpRequestListener<ModelPushSetting> listener) {
		HttpGetUserPushSettings task = new HttpGetUserPushSettings();
		task.getUrlParameters().put("app", "ytnovel");
		// Without a signed-in user only the app parameter is sent.
		if (AccountManager.getInstance().getUserInfo() != null) {
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getUserPushSettings.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException {
    	// Decoding happens only when a listener is set. A missing "value" throws JSONException out
    	// of parseJson.
    	if (mListener != null) {
    		Gson gson = new Gson();
    		ModelPushSetting modelPushSetting = gson.fromJson(jObject.getString("value"), ModelPushSetting.class);
    		mListener.responseSuccess(modelPushSetting,this);
    	}
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
