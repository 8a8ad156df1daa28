/*
 * Lazily creates one shared wrapper over the "liteNovelHistory" preferences file, then reads,
 * writes or drops a saved position string for each lite novel id. Because the field is volatile
 * and is checked again inside the lock, two threads making the first call at the same time cannot
 * build two instances.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reading position of each lite novel, keyed by lite novel id. Same wrapper pattern as PreferencesUtil, over its own
 * file "liteNovelHistory".
 */
public class PreferencesUtilLiteNovelHistory {
    private static final String PREFERENCES_NAME = "liteNovelHistory";

    private static volatile PreferencesUtilLiteNovelHistory mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilLiteNovelHistory(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilLiteNovelHistory getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilLiteNovelHistory.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilLiteNovelHistory(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns "" when no position is saved, so a novel with no history reads as an empty string,
     * not null.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
