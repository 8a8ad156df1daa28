/*
 * Keeps a second, separate app-private SharedPreferences file behind the same lazily created
 * singleton and typed get/put pass-throughs as PreferencesUtil, but defines no key constants, so
 * callers pick every key. It adds getAllKey so stored entries can be listed; a caller then reads
 * each value with the getter matching the type it was written with.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesUtilAudioPromptFavorite {
    /**
     * Distinct file name, so keys here never clash with those in PreferencesUtil.
     */
    private static final String PREFERENCES_NAME = "audioPromptFavorite";

    private static volatile PreferencesUtilAudioPromptFavorite mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilAudioPromptFavorite(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Same double-checked locking as PreferencesUtil: the first caller's Context opens the file
     * and later arguments are ignored.
     */
    public static PreferencesUtilAudioPromptFavorite getInstance(Context appContext) {
        if (mInstance == null) {
            synchronized (PreferencesUtilAudioPromptFavorite.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilAudioPromptFavorite(appContext);
                }
            }
        }
        return mInstance;
    }


    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }




    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }


    public float getFloat(String key) {
        // A missing key reads as 0.6f here too, not 0.
        return mPreferences.getFloat(key, 0.6f);
    }

    public float getFload(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }



    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }



    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }


    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }



    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Returns key names only, with an empty set when nothing is stored; values still need the
     * typed getters, so the caller must know each key's type.
     */
    public Set<String> getAllKey() {
        return mPreferences.getAll().keySet();
    }


    /**
     * True for any stored key, even one whose value equals a getter's default.
     */
    public boolean containKey(String key) {
        return mPreferences.contains(key);
    }
}
