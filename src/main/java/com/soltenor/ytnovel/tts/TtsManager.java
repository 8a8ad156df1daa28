package com.soltenor.ytnovel.tts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.soltenor.ytnovel.activity.ActivitySetTts;
import com.soltenor.ytnovel.downloadapps.DownloadApkManager;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.model.ModelTtsEngine;
import com.soltenor.ytnovel.tts.ali.AliTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Holds the TTS engine the user chose in ActivitySetTts (preference ttsType1): 0 the system engine
 * (systemTtsEngine), 1 讯飞语记, 5 the Ali engine (only once bought; the system engine otherwise).
 */
public class TtsManager {
    private static TtsManager instance;

    private MyTts mTts;

    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The current engine, made on first use.
     */
    public synchronized MyTts getTts() {
        if (mTts == null) {
            int type = BusinessUtil.getTtsType();
            if (type == 1) {
                mTts = new RemoteTts();
            } else if (type == 5 && AliTts.getBuyInfo() != null) {
                mTts = new AliTts();
            } else {
                mTts = new SystemTts(BusinessUtil.getSystemTtsEngine());
            }
            mTts.setSpeakSpeed(BusinessUtil.getSpeakSpeed());
        }
        return mTts;
    }

    /**
     * Drops the current engine and makes it again from the stored choice (after the choice, the
     * voice or the account changed).
     */
    public synchronized void resetTts() {
        if (mTts instanceof SystemTts) {
            ((SystemTts) mTts).shutdown();
        } else if (mTts instanceof RemoteTts) {
            ((RemoteTts) mTts).shutdown();
        } else if (mTts != null) {
            mTts.stop();
        }
        mTts = null;
        getTts();
    }

    /**
     * Whether the current engine can speak: the system engine needs an engine on the phone (the
     * one chosen, when one was), 讯飞语记 needs its app, the Ali engine must be ready.
     */
    public boolean isTtsInstalled(Context context) {
        MyTts tts = getTts();
        if (tts instanceof RemoteTts) {
            return MethodsUtil.checkAppInstalled(RemoteTts.ENGINE_PACKAGE);
        }
        if (tts instanceof AliTts) {
            return ((AliTts) tts).initialized();
        }
        String engine = BusinessUtil.getSystemTtsEngine();
        if (engine.length() > 0 && !"systemdefault".equals(engine)) {
            return MethodsUtil.checkAppInstalled(engine);
        }
        List<TextToSpeech.EngineInfo> engines = ((SystemTts) tts).getTts().getEngines();
        return engines != null && engines.size() > 0;
    }

    /**
     * Tells the user no engine can speak and offers the engine settings.
     */
    public void promptSetEngine(final Activity activity) {
        DialogUtil.showTwoButtonDialog(activity, "提示", "\n没有可用的朗读引擎,请先设置朗读引擎\n", "去设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, ActivitySetTts.class));
                    }
                }, "取消", null, true);
    }

    /**
     * Offers to download and install an engine app that is not on the phone.
     */
    public static void promptDownloadEngine(Activity activity, final ModelTtsEngine engine) {
        final String label = engine.getEngineInfo().label;
        if (engine.getDownloadUrl() == null || engine.getDownloadUrl().length() == 0) {
            MethodsUtil.showToast("请先安装" + label);
            return;
        }
        DialogUtil.showTwoButtonDialog(activity, "提示", "\n使用" + label + "需要先下载安装,确定要下载吗?\n", "下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModelApp app = new ModelApp();
                        app.setDownloadUrl(engine.getDownloadUrl());
                        app.setName(label);
                        try {
                            DownloadApkManager.getInstance().startDownloadApk(app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "取消", null, true);
    }
}
