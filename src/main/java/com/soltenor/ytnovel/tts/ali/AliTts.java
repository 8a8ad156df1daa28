package com.soltenor.ytnovel.tts.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.NuiTtsEngine;
import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.tts.MyTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * The Ali speech engine (a paid option, ttsType 5), started with the chosen voice. Whether it is
 * ready and whether a text is spoken is what the engine answers; when it can't, speaking only tells
 * the user it is not available.
 */
public class AliTts extends MyTts {
    private static final String SELECTED_SPEAKER = "aliTtsSpeaker";
    private static final String DEFAULT_SPEAKER = "aijia";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NuiTtsEngine mEngine = new NuiTtsEngine();
    private final boolean mInited;
    private OnTtsListener mListener;

    public AliTts() {
        mInited = mEngine.start(CommonUtils.getModelPath(MyApp.mInstance), getSelectedSpeaker());
    }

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
     * Whether the engine said it started.
     */
    public boolean initialized() {
        return mInited;
    }

    @Override
    public void startReadThread(String text, OnTtsListener listener) {
        mListener = listener;
        if (!mInited || !mEngine.speak(applyPolyphone(text), new NuiTtsEngine.OnSpeakOverListener() {
            @Override
            public void onSpeakOver() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnTtsListener over = mListener;
                        mListener = null;
                        if (over != null) {
                            over.onSpeakOver();
                        }
                    }
                });
            }
        })) {
            mListener = null;
            MethodsUtil.showToast("阿里朗读引擎不可用,请在设置朗读引擎里换用其它引擎");
        }
    }

    @Override
    public void stop() {
        mListener = null;
        mEngine.stop();
    }

    @Override
    public void setSpeakSpeed(int speed) {
        BusinessUtil.setSpeakSpeed(speed);
        mEngine.setSpeed(toSpeechRate(speed));
    }

    @Override
    public void chooseSpeaker(Activity activity) {
        activity.startActivity(new Intent(activity, ActivitySelectSpeaker.class));
    }
}
