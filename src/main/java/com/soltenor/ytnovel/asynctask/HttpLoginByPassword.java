/*
 * Logs in with an account number and password. runTask fills the two fields and starts the
 * request, getStringEntryPostData posts them as Cryptor-encoded JSON to the loginByYtNumber
 * endpoint, and parseJson handles the reply. parseJson first tears down any user still held by
 * AccountManager, then records the message flags and stores the new user in preferences and
 * AccountManager. It then logs chat and push in under the new id and starts the blacklist and
 * remark-user requests. The listener hears of success before local users and the aliTtsBuyInfo
 * preference are updated, so those still hold old values while it runs.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginByPassword extends HttpRequestBaseTask<ModelUserInfo> {
	private String ytNumber;
	private String password;

	/**
	 * Both fields must be set before executeMyExecutor is called, because the request body is
	 * built from them; the task is returned after that call.
	 */
	public static HttpLoginByPassword runTask(String ytNumber, String password,
			OnHttpRequestListener<ModelUserInfo> listener) {
		HttpLoginByPassword httpLoginByPassword = new HttpLoginByPassword();
		httpLoginByPassword.setListener(listener);
		httpLoginByPassword.setYtNumber(ytNumber);
		httpLoginByPassword.setPassword(password);
		httpLoginByPassword.setBackgroundRequest(true);
		httpLoginByPassword.executeMyExecutor();
		return httpLoginByPassword;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/loginByYtNumber.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	/**
	 * Builds {"ytNumber", "password"} and returns Cryptor.encode of its text. A null field is left
	 * out of the object. A failed put is printed, and whatever was added so far is still encoded.
	 */
	@Override
	public String getStringEntryPostData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ytNumber", ytNumber);
			jsonObject.put("password", password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Cryptor.encode(jsonObject.toString());
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A user still held from an earlier login is logged out of chat and push, and its room,
		// blacklist, remarks and stored profile keys are reset, so none of it carries into the new
		// account. With no held user this is skipped, and old preference values stay until
		// saveUserInfo overwrites them.
		if (AccountManager.getInstance().getUserInfo() != null) {
			UserManager.getInstance().logout();
			PushManager.getInstance().logout();
			CompCodeManager.getInstance().resetRoom(null);
			GlobalManager.getInstance().setTopicBlackListArray(null);
			PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
			GlobalManager.getInstance().getRemarkUsers().clear();
			AccountManager.getInstance().setUserInfo(null);
			PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId",
					"");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName",
					null);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
			PreferencesUtil.getInstance(MyApp.mInstance)
					.putBoolean("isVip", false);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight",
					0);
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
			PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
		}
		// 比较是否要更新应用市场审核用户状态
		if (jsonObject.has("appaudituser")
				&& PreferencesUtil.getInstance(MyApp.mInstance)
						.getInt("appAuditUser", 1) == 1) {
			// The stored flag defaults to 1 and is only rewritten while it is 1. Stored 1 with a
			// reply of 0 stores 0; a later reply of 1 then leaves it at 0, because the check above
			// fails.
			int appAuditUser = jsonObject.getInt("appaudituser");
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("appAuditUser",
					appAuditUser);
		}
		JSONObject result = jsonObject;
		// pmsg, smsg and nmsg are required. A missing one throws JSONException out of parseJson
		// after the old session was cleared and before any new user is set.
		GlobalManager.getInstance().setHasNewPrivateMessage(
				result.getInt("pmsg"));
		GlobalManager.getInstance().setHasNewSystemMessage(
				result.getInt("smsg"));
		GlobalManager.getInstance().setHasNewNoticeMessage(
				result.getInt("nmsg"));
		// "value" carries the user object as JSON text, which Gson maps onto ModelUserInfo.
		ModelUserInfo modelUserInfo = new Gson().fromJson(
				result.getString("value"), ModelUserInfo.class);
		// Preferences are written before AccountManager holds the user. Chat login takes the
		// numeric id as a string, e.g. 42 becomes "42".
		saveUserInfo(modelUserInfo);
		AccountManager.getInstance().setUserInfo(modelUserInfo);
		MyApp.mInstance.initMiPush(true);
		UserManager.getInstance().newUser(modelUserInfo.getId() + "");
		UserManager.getInstance().login();
		PushManager.getInstance().login(modelUserInfo.getId());
		BusinessUtil.requestTopicBlackList();
		HttpGetRemarkUsers.runTask(true);
		// Success is reported here, before updateLocalUsers and the aliTtsBuyInfo write below.
		if (mListener != null) {
			mListener.responseSuccess(modelUserInfo, this);
		}
		
		BusinessUtil.updateLocalUsers(jsonObject);
		/*
		 * 拉取用户套录音信息
		 */
		if (result.has("aliTtsBuyInfo")){
			String aliTTsBuyInfo = result.getString("aliTtsBuyInfo");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo",
					aliTTsBuyInfo);
		}else{
			PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo",
					"");// 没有套录音
		}
		
		// The main tab is refreshed only when its static instance exists and is not finishing.
		// Otherwise the new flags are only kept in GlobalManager.
		if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
			ActivityMainTab.mInstance.updateHasNewMsg();
		}
	}

	public String getYtNumber() {
		return ytNumber;
	}

	public void setYtNumber(String ytNumber) {
		this.ytNumber = ytNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Copies profile fields into preferences. A null nickname is not written, so the stored one
	 * stays: null after the reset above, or the prior value when no user was held.
	 */
	private void saveUserInfo(ModelUserInfo modelUserInfo) {
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId",
				modelUserInfo.getQqId());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId",
				modelUserInfo.getWeiXinId());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId",
				modelUserInfo.getSinaId());
		if (modelUserInfo.getNickName() != null) {
			PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName",
					modelUserInfo.getNickName());

		}
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone",
				modelUserInfo.getNBPhone());
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex",
				modelUserInfo.getSex());
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip",
				modelUserInfo.isVip());
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight",
				modelUserInfo.getReportRight());
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId",
				modelUserInfo.getId());
		PreferencesUtil.getInstance(MyApp.mInstance).putString("openId",
				modelUserInfo.getOpenId());
	}
}
