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

public class HttpLoginByOI extends HttpRequestBaseTask<ModelUserInfo> {
    private String openId;

    /**
     * openId is set before executeMyExecutor, because getStringEntryPostData reads it when the
     * body is built.
     */
    public static HttpLoginByOI runTask(String openId, OnHttpRequestListener<ModelUserInfo> listener) {
        HttpLoginByOI task = new HttpLoginByOI();
        task.setListener(listener);
        task.setOpenId(openId);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // The body starts as "", and every exception while building it is only logged. The encoded
        // string is the whole body, with no key=value pairs around it.
        String des = "";
        String deviceId = MethodsUtil.getDeviceID();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("openId", openId);
            jobj.put("deviceId", deviceId);
            jobj.put("app", "ytnovel");
            des = jobj.toString();
            des = Cryptor.encode(des);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/Novel/v3/loginByOI.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        // The old account's chat, push, room, blacklist, remarks and stored preferences are torn
        // down before the new user is applied.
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
            PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
            PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
        }

        if (jobj.has("appaudituser")) {
            // The flag is replaced only while it still reads 1, the default when it is absent;
            // once it holds another value, later replies leave it unchanged.
            if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("appAuditUser", 1) == 1) {
                int appauditusr = jobj.getInt("appaudituser");
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("appAuditUser", appauditusr);
            }
        }

        // A missing pmsg, smsg or nmsg throws JSONException, which stops parsing before any user
        // is saved or any callback is made.
        GlobalManager.getInstance().setHasNewPrivateMessage(jobj.getInt("pmsg"));
        GlobalManager.getInstance().setHasNewSystemMessage(jobj.getInt("smsg"));
        GlobalManager.getInstance().setHasNewNoticeMessage(jobj.getInt("nmsg"));

        Gson mGson = new Gson();
        ModelUserInfo modelUserInfo = mGson.fromJson(jobj.getString("value"), ModelUserInfo.class);
        // The user is saved to preferences and set in AccountManager before push init and the chat
        // and push logins, which use its id.
        saveUserInfo(modelUserInfo);
        AccountManager.getInstance().setUserInfo(modelUserInfo);
        MyApp.mInstance.initMiPush(true);

        UserManager.getInstance().newUser(modelUserInfo.getId() + "");
        UserManager.getInstance().login();
        PushManager.getInstance().login(modelUserInfo.getId());

        BusinessUtil.requestTopicBlackList();
        HttpGetRemarkUsers.runTask(true);

        // The listener is called before aliTtsBuyInfo is written, so a listener that reads that
        // preference sees the reset "" or an older value.
        if (mListener != null) {
            mListener.responseSuccess(modelUserInfo, this);
        }

        // An absent key stores "", which clears any value kept from before.
        if (jobj.has("aliTtsBuyInfo")) {
            String aliTtsBuyInfo = jobj.getString("aliTtsBuyInfo");
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", aliTtsBuyInfo);
        } else {
            PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
        }

        BusinessUtil.updateLocalUsers(jobj);

        // The main tab is refreshed only when an instance exists and is not finishing.
        if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
            ActivityMainTab.mInstance.updateHasNewMsg();
        }
    }

    private void saveUserInfo(ModelUserInfo modelUserInfo) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", modelUserInfo.getQqId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", modelUserInfo.getWeiXinId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", modelUserInfo.getSinaId());
        // When the server sends no nickname, the stored nickName is left as it is.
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

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Returns null in place of the base class's content type for this encoded body.
     */
    @Override
    public String getContentType() {
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
