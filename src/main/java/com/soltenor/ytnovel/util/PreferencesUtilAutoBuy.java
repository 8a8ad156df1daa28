package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Text books whose chapters are bought automatically, keyed by book id; the value is the book name
 * (older entries hold a boolean flag). Same wrapper pattern as PreferencesUtil, over its own
 * file "autoBuy".
 */
public class PreferencesUtilAutoBuy {
    private static final String PREFERENCES_NAME = "autoBuy";

    private static volatile PreferencesUtilAutoBuy mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilAutoBuy(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilAutoBuy getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilAutoBuy.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilAutoBuy(context);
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

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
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
