/*
 * Lazily creates one shared wrapper over the "praiseBgMusicTopic" preferences file and records
 * praised topics as int entries. A read sees a write straight away, because apply() updates the
 * in-memory map before the disk write runs in the background.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Background-music topics the user praised, keyed by topic id (value 1). Same wrapper pattern as PreferencesUtil, over its own
 * file "praiseBgMusicTopic".
 */
public class PreferencesUtilPraiseBgMusicTopic {
    private static final String PREFERENCES_NAME = "praiseBgMusicTopic";

    private static volatile PreferencesUtilPraiseBgMusicTopic mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilPraiseBgMusicTopic(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilPraiseBgMusicTopic getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilPraiseBgMusicTopic.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilPraiseBgMusicTopic(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns 0 for a topic that was never praised or has since been removed, so 0 means not
     * praised and 1 means praised.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Undoing a praise deletes the entry.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
