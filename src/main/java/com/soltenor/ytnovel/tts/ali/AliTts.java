package com.soltenor.ytnovel.tts.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.tts.MyTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * The Ali speech engine (a paid option, ttsType 5). The Ali speech SDK is not part of this build,
 * so the engine never becomes ready: speaking only tells the user it is not available.
 */
public class AliTts extends MyTts {
    private static final String SELECTED_SPEAKER = "aliTtsSpeaker";
    private static final String DEFAULT_SPEAKER = "aijia";

    /**
     * The purchase record stored after buying the engine, or null when it was not bought on this
     * device (the engine is bound to the device it was bought on).
     */
    public static ModelBuyInfo getBuyInfo() {
        String json = PreferencesUtil.getInstance(MyApp.mInstance).getString(PreferencesUtil.ALI_TTS_BUY_INFO);
        if (json.length() == 0) {
            return null;
        }
        ModelBuyInfo info;
        try {
            info = new Gson().fromJson(json, ModelBuyInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (info == null || !MethodsUtil.getDeviceID().equals(info.getDevice_id())
                || !Build.MODEL.equals(info.getModel()) || !Build.BRAND.equals(info.getBrand())) {
            return null;
        }
        return info;
    }

    /**
     * The voice chosen in ActivitySelectSpeaker (its file name).
     */
    public static String getSelectedSpeaker() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString(SELECTED_SPEAKER, DEFAULT_SPEAKER);
    }

    public static void setSelectedSpeaker(String speaker) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString(SELECTED_SPEAKER, speaker);
    }

    /**
     * Whether the engine is ready to speak; never, as the Ali SDK is not available.
     */
    public boolean initialized() {
        return false;
    }

    @Override
    public void startReadThread(String text, OnTtsListener listener) {
        MethodsUtil.showToast("阿里朗读引擎不可用,请在设置朗读引擎里换用其它引擎");
    }

    @Override
    public void stop() {
    }

    @Override
    public void setSpeakSpeed(int speed) {
        BusinessUtil.setSpeakSpeed(speed);
    }

    @Override
    public void chooseSpeaker(Activity activity) {
        activity.startActivity(new Intent(activity, ActivitySelectSpeaker.class));
    }
}
