/*
 * Holds the application Context given to initialize; getContext returns null until initialize has
 * run.
 */
package com.soltenor.ytnovel.chat;

import android.content.Context;

public class SystemUtils {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
