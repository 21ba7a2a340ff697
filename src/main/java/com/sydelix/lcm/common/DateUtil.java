/*
 * Static helpers that convert between Date, epoch milliseconds and strings, and that zero-pad date
 * and time parts. The string methods build a new SimpleDateFormat with the default locale on each
 * call, so no formatter is shared between threads. formatDate and formatTime join the padded parts
 * with "-" and ":".
 */
package com.sydelix.lcm.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    public static int compare(Date a, Date b) {
        return a.compareTo(b);
    }

    public static long date2Long(Date date) {
        return date.getTime();
    }

    public static String date2String(String fmt, Date date) {
        // A null date returns null instead of a string.
        if (date == null) {
            return null;
        } else {
            return new SimpleDateFormat(fmt, Locale.getDefault()).format(date);
        }
    }

    public static String date2StringDefault(Date date) {
        return date2String(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, date);
    }

    /**
     * month is zero-based because formatMonth adds one to it.
     */
    public static String formatDate(int year, int month, int day) {
        return year + "-" + formatMonth(month) + "-" + formatDay(day);
    }

    public static String formatDay(int day) {
        String dayString = String.valueOf(day);
        // Pads only 1 to 9, so 5 gives "05" while 0 stays "0". formatHour and formatMinute pad 0
        // to 9, so there 0 gives "00".
        if (day >= 1 && day <= 9) {
            dayString = "0" + day;
        }
        return dayString;
    }

    public static String formatHour(int hour) {
        String hourString = String.valueOf(hour);
        if (hour >= 0 && hour <= 9) {
            hourString = "0" + hour;
        }
        return hourString;
    }

    public static String formatMinute(int minute) {
        String minuteString = String.valueOf(minute);
        if (minute >= 0 && minute <= 9) {
            minuteString = "0" + minute;
        }
        return minuteString;
    }

    public static String formatMonth(int month) {
        // Input is zero-based: 0 becomes "01", 8 becomes "09", and 9, 10 and 11 become "10" to
        // "12" with no padding.
        int realMonth = month + 1;
        String monthString = String.valueOf(realMonth);
        switch (realMonth) {

            case 10:
            case 11:
            case 12:

                break;

            default:
                monthString = "0" + realMonth;
        }
        return monthString;
    }

    public static String formatTime(int hour, int minute) {
        return formatHour(hour) + ":" + formatMinute(minute);
    }

    public static Date parseDate(long time) {
        return new Date(time);
    }

    public static Date parseDate(String fmt, String date) throws ParseException {
        Date result = null;
        // A null string returns null, and text that does not match fmt throws ParseException.
        if (date != null) {
            result = new SimpleDateFormat(fmt, Locale.getDefault()).parse(date);
        }
        return result;
    }

    public static Date parseDateDefault(String date) throws ParseException {
        return parseDate(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, date);
    }

    /**
     * Expects fourteen digits with no separators, matching the pattern yyyyMMddHHmmss.
     */
    public static Date parseDateNumberOnly(String date) throws ParseException {
        return parseDate(DATE_FORMAT_YYYYMMDDHHMMSS, date);
    }

}
