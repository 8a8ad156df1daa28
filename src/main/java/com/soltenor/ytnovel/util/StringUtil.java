package com.soltenor.ytnovel.util;

import java.util.Locale;

/**
 * String formatting helpers for the audio player.
 */
public class StringUtil {

    /**
     * Formats a play position or duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour
     * on. Negative values count as 0.
     */
    public static String formatSongTime(long time) {
        long totalSec = Math.max(0, time) / 1000;
        long hour = totalSec / 3600;
        long minute = totalSec % 3600 / 60;
        long second = totalSec % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }
}
