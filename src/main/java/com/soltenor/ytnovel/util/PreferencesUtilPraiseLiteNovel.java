/*
 * Lazily creates one shared wrapper over the "praiseLiteNovel" preferences file and keeps a praise
 * flag for each lite novel id. getInstance checks the volatile field twice, once outside the class
 * lock and once inside it, so the lock is taken only until the instance exists.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lite novels the user praised, keyed by lite novel id (value 1). Same wrapper pattern as PreferencesUtil, over its own
 * file "praiseLiteNovel".
 */
public class PreferencesUtilPraiseLiteNovel {
    private static final String PREFERENCES_NAME = "praiseLiteNovel";

    private static volatile PreferencesUtilPraiseLiteNovel mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilPraiseLiteNovel(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilPraiseLiteNovel getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilPraiseLiteNovel.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilPraiseLiteNovel(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns 0 when the novel has no entry, which covers both a novel never praised and one whose
     * praise was removed.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * getInt sees the removal at once; the disk write follows in the background.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
