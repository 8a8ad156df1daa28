package com.soltenor.ytnovel.tts;

import android.app.Activity;
import android.content.Intent;

import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Speaks through the 讯飞语记 app (com.iflytek.vflynote), which must be installed, as a separate
 * engine of its own (ttsType 1): its voices are chosen in that app.
 */
public class RemoteTts extends MyTts {
    public static final String ENGINE_PACKAGE = "com.iflytek.vflynote";

    private final SystemTts mEngine = new SystemTts(ENGINE_PACKAGE);

    @Override
    public void startReadThread(String text, OnTtsListener listener) {
        mEngine.startReadThread(text, listener);
    }

    @Override
    public void stop() {
        mEngine.stop();
    }

    @Override
    public void setSpeakSpeed(int speed) {
        mEngine.setSpeakSpeed(speed);
    }

    /**
     * Opens 讯飞语记, where its voice is chosen.
     */
    @Override
    public void chooseSpeaker(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ENGINE_PACKAGE);
        if (intent == null) {
            MethodsUtil.showToast("请先安装讯飞语记");
            return;
        }
        activity.startActivity(intent);
    }

    public void shutdown() {
        mEngine.shutdown();
    }
}
