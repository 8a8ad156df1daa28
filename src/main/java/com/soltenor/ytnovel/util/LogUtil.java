/*
 * Offers logging entry points whose four bodies are all empty, so every call does nothing.
 */
package com.soltenor.ytnovel.util;

public class LogUtil {
    public static final String TAG = "ytnovel";

    public static void writeLogToFile(final String msg) {
    }

    public static void writeLog(String msg) {
    }

    public static void writeLogToFile(final String tag, final String msg) {
    }

    public static void writeLog(String tag, String msg) {
    }
}
