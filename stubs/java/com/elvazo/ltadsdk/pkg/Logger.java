// Stand-in for the LT ad SDK (com.elvazo, not available here): its debug log, as the given SDK
// file OkHttpExecutor.kt calls it. Off unless enabled; writes to the Android log.
package com.elvazo.ltadsdk.pkg;

import android.util.Log;

public class Logger {
    private static final String TAG = "LTAdSdk";

    public static volatile boolean enabled;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(Throwable e) {
        if (enabled) {
            Log.w(TAG, String.valueOf(e), e);
        }
    }
}
