package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio books whose chapters are bought automatically, keyed by audio book id; the value is the
 * book name. Same wrapper pattern as PreferencesUtil, over its own
 * file "autoBuyAudio".
 */
public class PreferencesUtilAutoBuyAudio {
    private static final String PREFERENCES_NAME = "autoBuyAudio";

    private static volatile PreferencesUtilAutoBuyAudio mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilAutoBuyAudio(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilAutoBuyAudio getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilAutoBuyAudio.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilAutoBuyAudio(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Every key present at the time of the call, in no particular order.
     */
    public List<String> getAllKey() {
        return new ArrayList<>(mPreferences.getAll().keySet());
    }

    public boolean containKey(String key) {
        return mPreferences.contains(key);
    }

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
