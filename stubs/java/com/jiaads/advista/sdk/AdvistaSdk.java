// Stand-in for the Advista ad SDK (not available here): init succeeds and says so on the main
// looper; the app loads no ads through this SDK.
package com.jiaads.advista.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdvistaSdk {
    private static final AdvistaSdk INSTANCE = new AdvistaSdk();

    public static AdvistaSdk getInstance() {
        return INSTANCE;
    }

    public void init(String appId, Context context, AdConfig config, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess();
                }
            });
        }
    }
}
