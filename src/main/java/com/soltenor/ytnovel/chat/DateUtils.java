package com.soltenor.ytnovel.chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the chat lists.
 */
public class DateUtils {
    /**
     * Messages closer than this (30 s) share one time label.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * The label shown above a message: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" earlier
     * this year, otherwise "yyyy年M月d日 HH:mm".
     */
    public static String getTimestampString(Date messageDate) {
        Calendar msg = Calendar.getInstance();
        msg.setTime(messageDate);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String format;
        if (sameDay(msg, now)) {
            format = "HH:mm";
        } else if (sameDay(msg, yesterday)) {
            format = "昨天 HH:mm";
        } else if (msg.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            format = "M月d日 HH:mm";
        } else {
            format = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(messageDate);
    }

    /**
     * True when the two timestamps (ms) are less than 30 seconds apart.
     */
    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
