/*
 * Converts local calendar fields or date strings to epoch milliseconds, and epoch milliseconds
 * back to a local date-time string, using the device's default time zone.
 */
package com.soltenor.ytnovel.chat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {

    public static Long local2UTC(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // The month is zero-based as in GregorianCalendar, so 0 means January.
        cal.setTime(new GregorianCalendar(year, month, day, hour, minute).getTime());
        return cal.getTimeInMillis();
    }

    public static Long local2UTC(String dateTime) {
        Calendar cal = Calendar.getInstance();    //获取当前时间

        try {
            // Parses the default locale's date-only format, so the result falls at midnight of
            // that day. On a parse failure the error is printed and the current time is returned.
            cal.setTime(DateFormat.getDateInstance().parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal.getTimeInMillis();
    }

    public static String utc2Local(Long utcTime) {
        String result;
        // The pattern uses a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(utcTime);
        result = sdf.format(date);
        return result;
    }

}
