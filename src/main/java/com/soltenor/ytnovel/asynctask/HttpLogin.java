/*
 * Logs a user in with third-party account ids, which are sent as URL parameters. The reply first
 * tears down any session already held: chat, push, room, blacklist, remarks and stored
 * preferences. It then records the audit flag and the unread-message counts. Next it parses the
 * user, saves the user to preferences and makes that user current. After that it starts chat and
 * push logins and launches follow-up requests. Finally it notifies the listener, then refreshes
 * local users and the main tab's new-message state.
 */
package com.soltenor.ytnovel.asynctask;

import android.os.Build;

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

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLogin extends HttpRequestBaseTask<ModelUserInfo> {
    /**
     * Holds the reply's "ext" number. It stays null if the key is absent or not numeric. It is set
     * before the listener is called, so the listener can read it through getExt.
     */
    private Double ext;

    public static void runTask(
            String weiXinId,
            String qqId,
            String sinaId,
            String nickName,
            final String sex,
            String header,
            OnHttpRequestListener<ModelUserInfo> listener) {
        HttpLogin task = new HttpLogin();

        // Only the ids that are not null are sent, and several may go in the same request.
        if (qqId != null) {
            task.getUrlParameters().put("qqId", qqId);
        }
        if (weiXinId != null) {
            task.getUrlParameters().put("weiXinId", weiXinId);
        }
        if (sinaId != null) {
            task.getUrlParameters().put("sinaId", sinaId);
        }
        // sex must not be null, or this line throws before the task starts. Only the exact string
        // 男 maps to "0"; every other value maps to "1".
        if (sex.equals("男")) {
            task.getUrlParameters().put("sex", "0");
        } else {
            task.getUrlParameters().put("sex", "1");
        }
        // A null or empty nickname is replaced by the device model name from Build.MODEL.
        if (nickName == null || nickName.length() == 0) {
            nickName = Build.MODEL;
        }
        // Concatenating with "" turns a null header into the text "null".
        task.getUrlParameters().put("header", header + "");
        task.getUrlParameters().put("nickName", nickName);
        task.getUrlParameters().put("app", "ytnovel");
        task.getUrlParameters().put("city", BusinessUtil.getLocation());
        task.getUrlParameters().put("rc", "1");
        task.getUrlParameters().put("newMessage", "1");
        task.getUrlParameters().put("floatCoin", "1");
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/Novel/v3/loginV3.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        // The previous account's state is cleared before the new user is applied. This keeps chat,
        // push, blacklist, remarks and stored ids from carrying over to the new account.
        if (AccountManager.getInstance().getUserInfo() != null) {
            UserManager.getInstance().logout();
            PushManager.getInstance().logout();
            CompCodeManager.getInstance().resetRoom(null);
            GlobalManager.getInstance().setTopicBlackListArray(null);
            PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
            GlobalManager.getInstance().getRemarkUsers().clear();
            AccountManager.getInstance().setUserInfo(null);

            PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
            // nickName is reset to null, while the other string keys are reset to "".
            PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
        }

        // The stored audit flag is overwritten only while it still reads 1, and 1 is also the
        // default when the flag is absent. For example, stored 1 with a server value of 0 stores
        // 0, and any later login leaves it at 0.
        if (jobj.has("appaudituser")) {
            if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("appAuditUser", 1) == 1) {
                int appauditusr = jobj.getInt("appaudituser");
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("appAuditUser", appauditusr);
            }
        }

        // pmsg, smsg and nmsg are required. A missing key throws JSONException here, which aborts
        // the rest: no user is saved and the listener is not called.
        GlobalManager.getInstance().setHasNewPrivateMessage(jobj.getInt("pmsg"));
        GlobalManager.getInstance().setHasNewSystemMessage(jobj.getInt("smsg"));
        GlobalManager.getInstance().setHasNewNoticeMessage(jobj.getInt("nmsg"));

        Gson mGson = new Gson();
        ModelUserInfo modelUserInfo = mGson.fromJson(jobj.getString("value"), ModelUserInfo.class);
        // Preferences are written before the user becomes current in AccountManager, and push is
        // initialised only after that.
        saveUserInfo(modelUserInfo);
        AccountManager.getInstance().setUserInfo(modelUserInfo);
        MyApp.mInstance.initMiPush(true);

        // The chat user is keyed by the numeric id as a string and is created before login is
        // called.
        UserManager.getInstance().newUser(modelUserInfo.getId() + "");
        UserManager.getInstance().login();
        PushManager.getInstance().login(modelUserInfo.getId());

        BusinessUtil.requestTopicBlackList();

        HttpGetRemarkUsers.runTask(true);

        // When the key is absent, "" is stored, so a value left from an earlier login does not
        // remain.
        if (jobj.has("aliTtsBuyInfo")) {
            String aliTtsBuyInfo = jobj.getString("aliTtsBuyInfo");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", aliTtsBuyInfo);
        } else {
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
        }

        try {
            // ext is optional; a failure is only logged and leaves ext null.
            ext = jobj.getDouble("ext");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            // The listener runs before updateLocalUsers and the main tab refresh, so any work it
            // does comes before those steps.
            mListener.responseSuccess(modelUserInfo, this);
        }

        BusinessUtil.updateLocalUsers(jobj);

        // The main tab is updated only if an instance exists and is not finishing.
        if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
            ActivityMainTab.mInstance.updateHasNewMsg();
        }
    }

    private void saveUserInfo(ModelUserInfo modelUserInfo) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", modelUserInfo.getQqId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", modelUserInfo.getWeiXinId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", modelUserInfo.getSinaId());
        // A null nickname from the server leaves whatever nickName value is already stored.
        if (modelUserInfo.getNickName() != null) {
            PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", modelUserInfo.getNickName());
        }
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", modelUserInfo.getNBPhone());
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", modelUserInfo.getSex());
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", modelUserInfo.isVip());
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", modelUserInfo.getReportRight());
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", modelUserInfo.getId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", modelUserInfo.getOpenId());
    }

    public Double getExt() {
        return ext;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
