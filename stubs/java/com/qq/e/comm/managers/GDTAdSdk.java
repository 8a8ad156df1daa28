// Stand-in for the GDT ad SDK (not available here): GDTAdSdk init and start. Both succeed; the
// start result reaches the listener on the main looper.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static boolean initialized;

    public static void initWithoutStart(Context context, String appId) {
        initialized = true;
    }

    public static void start(final OnStartListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    listener.onStartSuccess();
                } else {
                    listener.onStartFailed(new IllegalStateException("initWithoutStart not called"));
                }
            }
        });
    }
}
