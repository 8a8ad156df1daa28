/*
 * Lazily creates one shared wrapper over the "praiseComment" preferences file, guarded by
 * double-checked locking on a volatile field, and stores a praise flag for each comment id. The
 * constructor keeps only the SharedPreferences object, not the Context passed in.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Book comments the user praised, keyed by comment id (value 1). Same wrapper pattern as PreferencesUtil, over its own
 * file "praiseComment".
 */
public class PreferencesUtilPraiseComment {
    private static final String PREFERENCES_NAME = "praiseComment";

    private static volatile PreferencesUtilPraiseComment mInstance;

    private SharedPreferences mPreferences;

    private PreferencesUtilPraiseComment(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtilPraiseComment getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PreferencesUtilPraiseComment.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtilPraiseComment(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * A missing key reads as 0, so it cannot be told apart from a stored 0.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Unpraising removes the key instead of storing 0.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
