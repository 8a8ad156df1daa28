/*
 * Logs in with a phone token plus the device id. runTask sets the token and starts the request,
 * and the body is encoded JSON for the loginByPhoneToken endpoint. parseJson clears any held user,
 * stores the message flags and the new profile, and logs chat and push in under the new id. It
 * then starts the blacklist and remark requests and tells the listener before updating local
 * users. This task neither clears nor writes the aliTtsBuyInfo preference.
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

/**
 * 用token登录
 */
public class HttpLoginByPhoneToken extends HttpRequestBaseTask<ModelUserInfo> {
	private String token;

	/**
	 * The token must be set before executeMyExecutor. setBackgroundRequest is not called, so the
	 * base task's default applies.
	 */
	public static HttpLoginByPhoneToken runTask(String token,
                                                OnHttpRequestListener<ModelUserInfo> listener) {
		HttpLoginByPhoneToken httpLoginByPhoneToken = new HttpLoginByPhoneToken();
		httpLoginByPhoneToken.setListener(listener);
		httpLoginByPhoneToken.setToken(token);
		httpLoginByPhoneToken.executeMyExecutor();
		return httpLoginByPhoneToken;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/loginByPhoneToken.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	/**
	 * Returns Cryptor.encode of {"token", "deviceId", "app"}. A failing put returns "", and a
	 * failing encode returns the plain JSON text already in ret.
	 */
	@Override
	public String getStringEntryPostData() {
		String deviceId = MethodsUtil.getDeviceID();
		String ret = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("token", token);
			jsonObject.put("deviceId", deviceId);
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
		// A held user is logged out and its room, blacklist, remarks and profile keys are reset
		// before the new one is applied. aliTtsBuyInfo is left untouched here.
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
		}
		// 比较是否要更新应用市场审核用户状态
		if (jsonObject.has("appaudituser")
				&& PreferencesUtil.getInstance(MyApp.mInstance)
						.getInt("appAuditUser", 1) == 1) {
			// Only a stored flag still at 1 (the default) is replaced. After it is set to another
			// value, later logins keep it.
			int appAuditUser = jsonObject.getInt("appaudituser");
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("appAuditUser",
					appAuditUser);
		}
		JSONObject result = jsonObject;
		// Each of pmsg, smsg and nmsg must be present; a missing one throws out of parseJson after
		// the old session is gone.
		GlobalManager.getInstance().setHasNewPrivateMessage(
				result.getInt("pmsg"));
		GlobalManager.getInstance().setHasNewSystemMessage(
				result.getInt("smsg"));

		GlobalManager.getInstance().setHasNewNoticeMessage(
				result.getInt("nmsg"));

		ModelUserInfo modelUserInfo = new Gson().fromJson(
				result.getString("value"), ModelUserInfo.class);

		// The profile reaches preferences first, then AccountManager, then chat under the id as
		// text (42 becomes "42") and push under the int id.
		saveUserInfo(modelUserInfo);
		AccountManager.getInstance().setUserInfo(modelUserInfo);
		MyApp.mInstance.initMiPush(true);
		UserManager.getInstance().newUser(modelUserInfo.getId() + "");
		UserManager.getInstance().login();
		PushManager.getInstance().login(modelUserInfo.getId());
		BusinessUtil.requestTopicBlackList();
		HttpGetRemarkUsers.runTask(true);
		if (mListener != null) {
			mListener.responseSuccess(modelUserInfo, this);
		}
		
		BusinessUtil.updateLocalUsers(jsonObject);
		
		
		// The refresh happens only if the main tab's static instance is present and not finishing.
		if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
			ActivityMainTab.mInstance.updateHasNewMsg();
		}
	}

	/**
	 * A null nickname is not stored, so the previous nickname value survives this login.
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

	public void setToken(String token) {
		this.token = token;
	}

}
