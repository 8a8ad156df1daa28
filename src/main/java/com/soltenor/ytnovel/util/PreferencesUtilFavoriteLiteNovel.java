/*
 * Keeps one process-wide wrapper over the "favoriteLiteNovel" preferences file, which getInstance
 * creates lazily with double-checked locking on the volatile field. Writes go through apply(), so
 * they reach memory at once and disk later. The class can mark a novel (putInt) and unmark it
 * (remove), but it has no read method.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lite novels the user favourited, keyed by lite novel id (value 1). Same wrapper pattern as PreferencesUtil, over its own
 * file "favoriteLiteNovel".
 */
public class PreferencesUtilFavoriteLiteNovel {
    private static final String PREFERENCES_NAME = "favoriteLiteNovel";

    private static volatile PreferencesUtilFavoriteLiteNovel mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilFavoriteLiteNovel(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilFavoriteLiteNovel getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilFavoriteLiteNovel.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilFavoriteLiteNovel(context);
                }
            }
        }
        return mInstance;
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Removing the key, rather than writing 0, leaves no entry at all for a novel that is no
     * longer favourited.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
