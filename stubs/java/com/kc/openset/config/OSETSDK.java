// Stand-in for the OpenSet ad SDK (not available here): init succeeds and says so on the main
// looper; the app loads no ads through this SDK.
package com.kc.openset.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kc.openset.listener.OSETInitListener;

public class OSETSDK {
    private static final OSETSDK INSTANCE = new OSETSDK();

    public static OSETSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, final OSETInitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }
}
