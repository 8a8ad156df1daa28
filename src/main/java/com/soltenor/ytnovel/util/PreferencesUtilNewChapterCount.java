package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Latest chapter count the server reported for each shelf book, keyed by book id. Same wrapper pattern as PreferencesUtil, over its own
 * file "newChapterCount".
 */
public class PreferencesUtilNewChapterCount {
    private static final String PREFERENCES_NAME = "newChapterCount";

    private static volatile PreferencesUtilNewChapterCount mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilNewChapterCount(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilNewChapterCount getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilNewChapterCount.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilNewChapterCount(context);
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
