package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Remark names the user gave other users, keyed by user id. Same wrapper pattern as PreferencesUtil, over its own
 * file "remark".
 */
public class PreferencesRemarkUtil {
    private static final String PREFERENCES_NAME = "remark";

    private static PreferencesRemarkUtil mInstance;

    private SharedPreferences mPreferences;

    private PreferencesRemarkUtil(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesRemarkUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesRemarkUtil.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesRemarkUtil(context);
                }
            }
        }
        return mInstance;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * A copy of every entry in the file; the caller may keep and change it.
     */
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
