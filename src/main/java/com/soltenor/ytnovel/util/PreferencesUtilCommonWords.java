package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Common words of each novel being written, keyed "novelId_" plus the novel's local id. Same wrapper pattern as PreferencesUtil, over its own
 * file "commonWords".
 */
public class PreferencesUtilCommonWords {
    private static final String PREFERENCES_NAME = "commonWords";

    private static volatile PreferencesUtilCommonWords mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilCommonWords(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilCommonWords getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilCommonWords.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilCommonWords(context);
                }
            }
        }
        return mInstance;
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
