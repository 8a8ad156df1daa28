// Stand-in for the LT ad SDK (com.elvazo, not available here): init succeeds and says so on the
// main looper; the app loads no ads through this SDK.
package com.elvazo.ltsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;

public class LTAdSdk {
    private static final LTAdSdk INSTANCE = new LTAdSdk();

    public static LTAdSdk getInstance() {
        return INSTANCE;
    }

    public static void setPrivacyEnable(boolean enable) {
    }

    public void init(Context context, String appId, String wxAppId, SdkDeviceInfoListener deviceInfoListener,
                     final SdkInitListener initListener) {
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onSdkInitSuccess();
                }
            });
        }
    }
}
