package com.jalvedex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isSameDay(Date date1, Date date2) {
        return isSame(date1, date2, "yyyyMMdd");
    }

    public static boolean isSameYear(Date date1, Date date2) {
        return isSame(date1, date2, "yyyy");
    }

    /**
     * Both dates give the same text in the pattern's calendar fields; false when either is null.
     */
    private static boolean isSame(Date date1, Date date2, String pattern) {
        return date1 != null && date2 != null && formatDate(date1, pattern).equals(formatDate(date2, pattern));
    }

    /**
     * Whole days (24 h periods) from earlier to later; negative when earlier is after later.
     */
    public static long daysBetweenDate(Date later, Date earlier) {
        return (later.getTime() - earlier.getTime()) / DAY_MILLIS;
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Today's weekday, month and day, e.g. "Tuesday, June 4".
     */
    public static String getWeekdayAndDate() {
        return formatDate(new Date(), "EEEE, MMMM d");
    }
}
