// Stand-in for the AdGain ad SDK (not available here): init succeeds and tells the config's
// callback on the main looper; the app loads no ads through this SDK.
package com.adgain.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adgain.sdk.api.AdGainSdkConfig;
import com.adgain.sdk.api.InitCallback;

public class AdGainSdk {
    private static final AdGainSdk INSTANCE = new AdGainSdk();

    public static AdGainSdk getInstance() {
        return INSTANCE;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void init(Context context, AdGainSdkConfig config) {
        final InitCallback callback = config == null ? null : config.getInitCallback();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }
}
