package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Seconds read per book, keyed by book id, and over all books under "allBookReadSec". Same wrapper pattern as PreferencesUtil, over its own
 * file "readTime".
 */
public class PreferencesUtilReadTime {
    private static final String PREFERENCES_NAME = "readTime";

    private static volatile PreferencesUtilReadTime mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilReadTime(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilReadTime getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilReadTime.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilReadTime(context);
                }
            }
        }
        return mInstance;
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
