/*
 * Polls the server for the current user's account record and unread-message flags, and syncs local
 * login state with the answer. runTask sends app, message and coin flags, the device ID and, when
 * known, the openId. parseJson first stores the three message flags in GlobalManager, then decodes
 * the user, treating an empty openId as logged out. That result drives chat and push login or
 * logout, the stored preferences and AccountManager, in that order, before the listener is
 * notified. The stored aliTtsBuyInfo and the main tab's new-message state are updated only after
 * the listener call.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCoinCount extends HttpRequestBaseTask<ModelUserInfo> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v3/getCoinCountV1.php";
	}

	@Override
	protected void parseJson(JSONObject object) throws JSONException {
		// The flags are stored before the user is decoded, so a later JSONException, such as a
		// missing "value", leaves them already updated.
		GlobalManager.getInstance().setHasNewPrivateMessage(
				object.getInt("pmsg"));
		GlobalManager.getInstance().setHasNewSystemMessage(
				object.getInt("smsg"));
		GlobalManager.getInstance().setHasNewNoticeMessage(
				object.getInt("nmsg"));

		ModelUserInfo userInfo = new Gson().fromJson(object.getString("value"),
				ModelUserInfo.class);
		// openId为空时视为未登录
		if (userInfo != null && userInfo.getOpenId().length() == 0) {
			// Example: a value whose openId is "" yields null here, so the steps below log out,
			// clear the stored account and hand the listener null.
			userInfo = null;
		}
		// 设置消息推送的账号
		setXmMsgPushAccount(userInfo);
		// 保存用户信息到Preferences
		saveUserInfo(userInfo);
		// AccountManager is updated after the push login and preferences, so by the time the
		// listener below runs both hold the new user, or both hold the logged-out state.
		AccountManager.getInstance().setUserInfo(userInfo);
		if (mListener != null) {
			mListener.responseSuccess(userInfo);
		}

		// This runs after the listener is notified, so a listener reading "aliTtsBuyInfo" from
		// preferences still sees the previous value; a response without the field stores an empty
		// string.
		if (object.has("aliTtsBuyInfo")) {
			String ttsBuyInfo = object.getString("aliTtsBuyInfo");
			PreferencesUtil
					.getInstance(MyApp.mInstance)
					.putString("aliTtsBuyInfo", ttsBuyInfo);
		} else {
			PreferencesUtil.getInstance(MyApp.mInstance).putString(
					"aliTtsBuyInfo", "");
		}
		// The main tab is refreshed only while its static instance exists and is not finishing.
		if (ActivityMainTab.mInstance != null
				&& !ActivityMainTab.mInstance.isFinishing()) {
			ActivityMainTab.mInstance.updateHasNewMsg();
		}
	}

	/**
	 * Mirrors the account into preferences; the logged-out branch resets every key the logged-in
	 * branch writes, to empty, zero or false, with nickName set to null.
	 */
	private void saveUserInfo(ModelUserInfo userInfo) {
		if (userInfo != null && userInfo.getOpenId().length() != 0) {
			PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId",
					userInfo.getQqId());
			PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId",
					userInfo.getWeiXinId());
			PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId",
					userInfo.getSinaId());
			// A null nickName leaves the previously stored one in place.
			if (userInfo.getNickName() != null)
				PreferencesUtil.getInstance(MyApp.mInstance).putString(
						"nickName", userInfo.getNickName());
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone",
					userInfo.getNBPhone());
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex",
					userInfo.getSex());
			PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip",
					userInfo.isVip());
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight",
					userInfo.getReportRight());
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId",
					userInfo.getId());
			PreferencesUtil.getInstance(MyApp.mInstance).putString("openId",
					userInfo.getOpenId());

		} else {
			// The previous openId must be read before it is overwritten below, because it selects
			// the local user to delete; nothing is deleted when none was stored.
			String openId = PreferencesUtil.getInstance(MyApp.mInstance)
					.getString("openId");
			if (openId.length() > 0) {
				LocalUserDao.getInstance().deleteUser(openId);
			}
			PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
			PreferencesUtil.getInstance(MyApp.mInstance)
					.putString("weiXinId", "");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
			PreferencesUtil.getInstance(MyApp.mInstance).putString(
					"nickName", null);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
			PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip",
					false);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight",
					0);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
			PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
		}
	}

	/**
	 * Logs the chat and push services in with the numeric user id, as a string and as an int
	 * respectively (id 42 becomes "42" for UserManager), or logs both out and resets
	 * CompCodeManager's room when there is no user.
	 */
	private void setXmMsgPushAccount(ModelUserInfo userInfo) {
		if (userInfo != null && userInfo.getOpenId().length() != 0) {
			UserManager.getInstance().newUser(userInfo.getId() + "");
			UserManager.getInstance().login();
			PushManager.getInstance().login(userInfo.getId());
		} else {
			UserManager.getInstance().logout();
			PushManager.getInstance().logout();
			CompCodeManager.getInstance().resetRoom(null);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	/**
	 * 获取硬币数量并检查是否有新消息
	 */
	public static void runTask(boolean backgroundTask,
			OnHttpRequestListener<ModelUserInfo> listener) {
		HttpGetCoinCount task = new HttpGetCoinCount();
		task.getUrlParameters().put("app", "ytnovel");
		task.getUrlParameters().put("newMessage", "1");// 是否获取最新的消息数量
		task.getUrlParameters().put("floatCoin", "1");
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		// The openId comes from the current AccountManager state, which parseJson then replaces
		// with the server's answer.
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null)
			task.getUrlParameters().put("openId", userInfo.getOpenId());
		task.setBackgroundRequest(backgroundTask);
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
