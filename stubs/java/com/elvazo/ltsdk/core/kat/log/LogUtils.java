// Stand-in for the LT ad SDK (com.elvazo, not available here): its log helper, as the given SDK
// file CacheImageLoader calls it. Writes to the Android log.
package com.elvazo.ltsdk.core.kat.log;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    private static final String TAG = "LTAdSdk";

    /**
     * Logs msg at the given android.util.Log priority (6 = ERROR); the two codes after it only
     * tag the message.
     */
    public static void b(Context context, int priority, int module, int type, String msg) {
        Log.println(priority, TAG, "[" + module + "," + type + "] " + msg);
    }

    public static void b(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
