/*
 * Unbinds the current account from the device and then clears the app's unread-message state.
 * runTask sends openId, when a user is loaded, and the device ID as URL parameters. parseJson
 * passes the server's value string to the listener. It then resets the private, system and notice
 * message flags in GlobalManager and asks the main tab screen, if still open, to refresh its
 * indicator.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑当前账号
 * 
 */
public class HttpUnBindAccount extends HttpRequestBaseTask<String> {

	public static void runTask(OnHttpRequestListener<String> listener) {
		HttpUnBindAccount task = new HttpUnBindAccount() ;

		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo() ;
		if (userInfo != null) {
			task.getUrlParameters().put("openId", userInfo.getOpenId()) ;
		}
		// The device ID is always sent, even when no user info is loaded and openId is left out.
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID()) ;

		task.setListener(listener) ;
		task.setBackgroundRequest(true) ;
		task.executeMyExecutor() ;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/unBindAccount.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null) {
			mListener.responseSuccess(json.getString("value"), this) ;
		}

        // These resets sit outside the listener check, so they run even with no listener set, but
        // only after getString has succeeded.
        GlobalManager.getInstance().setHasNewPrivateMessage(0);
        GlobalManager.getInstance().setHasNewSystemMessage(0);
        GlobalManager.getInstance().setHasNewNoticeMessage(0);

        // mInstance is checked for null and for finishing so the refresh only reaches a live
        // screen.
        if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
            ActivityMainTab.mInstance.updateHasNewMsg();
        }
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
