package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chapter count of each shelf book when the user last read it, keyed by book id. Compared with
 * PreferencesUtilNewChapterCount to show the new-chapter mark. Same wrapper pattern as PreferencesUtil, over its own
 * file "oldChapterCount".
 */
public class PreferencesUtilOldChapterCount {
    private static final String PREFERENCES_NAME = "oldChapterCount";

    private static volatile PreferencesUtilOldChapterCount mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilOldChapterCount(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilOldChapterCount getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilOldChapterCount.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilOldChapterCount(context);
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
