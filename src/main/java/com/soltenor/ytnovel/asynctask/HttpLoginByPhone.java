/*
 * Logs in with a phone number and verification code. runTask sets both fields and starts the
 * request. getStringEntryPostData adds the device id and a fixed app name, then encodes the JSON
 * for the loginByPhone endpoint. parseJson runs the same session switch as the password login: it
 * clears any held user, stores message flags and the new profile, then logs chat and push in and
 * starts the follow-up requests. The listener is called before local users and aliTtsBuyInfo are
 * refreshed.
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
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginByPhone extends HttpRequestBaseTask<ModelUserInfo> {
	private String phone;
	private String code;

	/**
	 * Phone and code must be set before executeMyExecutor, since the body is built from them. The
	 * task runs as a background request.
	 */
	public static HttpLoginByPhone runTask(String phone, String code,
			OnHttpRequestListener<ModelUserInfo> listener) {
		HttpLoginByPhone httpLoginByPhone = new HttpLoginByPhone();
		httpLoginByPhone.setListener(listener);
		httpLoginByPhone.setPhone(phone);
		httpLoginByPhone.setCode(code);
		httpLoginByPhone.setBackgroundRequest(true);
		httpLoginByPhone.executeMyExecutor();
		return httpLoginByPhone;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/loginByPhone.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	/**
	 * Returns Cryptor.encode of {"phone", "deviceId", "code", "app"}. If a put throws, the empty
	 * string is returned. If encode throws after ret is set, ret's JSON text is returned as it
	 * stands.
	 */
	@Override
	public String getStringEntryPostData() {
		String deviceId = MethodsUtil.getDeviceID();
		String ret = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("code", code);
			jsonObject.put("app", "ytnovel");
			ret = jsonObject.toString();
			return Cryptor.encode(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// When AccountManager still holds a user, chat, push, room, blacklist and remarks are
		// reset and the profile keys are zeroed or emptied before the new login is applied. When
		// it holds none, the old preference values stay until overwritten.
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
			// Written only while the stored flag is still at its default of 1. Once a reply
			// stores, say, 0, later replies no longer change it.
			int appAuditUser = jsonObject.getInt("appaudituser");
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("appAuditUser",
					appAuditUser);
		}
		JSONObject result = jsonObject;
		// getInt throws JSONException if pmsg, smsg or nmsg is missing. By then the earlier
		// account has already been cleared, but no new user has been set.
		GlobalManager.getInstance().setHasNewPrivateMessage(
				result.getInt("pmsg"));
				GlobalManager.getInstance().setHasNewSystemMessage(
						result.getInt("smsg"));
				GlobalManager.getInstance().setHasNewNoticeMessage(
						result.getInt("nmsg"));
		// The "value" text is parsed by Gson into the user model. The profile is saved to
		// preferences before AccountManager and the chat and push logins see it.
		ModelUserInfo modelUserInfo = new Gson().fromJson(
				result.getString("value"), ModelUserInfo.class);
		saveUserInfo(modelUserInfo);
		AccountManager.getInstance().setUserInfo(modelUserInfo);
		MyApp.mInstance.initMiPush(true);
		UserManager.getInstance().newUser(modelUserInfo.getId() + "");
		UserManager.getInstance().login();
		PushManager.getInstance().login(modelUserInfo.getId());
		BusinessUtil.requestTopicBlackList();
		HttpGetRemarkUsers.runTask(true);
		// The listener runs before updateLocalUsers and the aliTtsBuyInfo preference are updated
		// below.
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
		
		// Only a live main tab that is not finishing is told to refresh its new-message state.
		if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
			ActivityMainTab.mInstance.updateHasNewMsg();
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A null nickname is skipped, so the stored nickname keeps its previous value. All other
	 * fields are always written, even when null.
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
