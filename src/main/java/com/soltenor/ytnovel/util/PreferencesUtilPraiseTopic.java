package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Topics and replies the user praised (value 1). Keys: the topic id, "circle_" plus a circle topic
 * id, "snsreply_" plus a reply id. Same wrapper pattern as PreferencesUtil, over its own
 * file "praiseTopic".
 */
public class PreferencesUtilPraiseTopic {
    private static final String PREFERENCES_NAME = "praiseTopic";

    private static volatile PreferencesUtilPraiseTopic mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilPraiseTopic(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilPraiseTopic getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilPraiseTopic.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilPraiseTopic(context);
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

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
