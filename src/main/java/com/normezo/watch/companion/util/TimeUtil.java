package com.normezo.watch.companion.util;

import com.normezo.watch.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times and durations for display and logs.
 */
public class TimeUtil {

    /** The time as "yyyy-MM-dd HH:mm:ss" in the phone's time zone. */
    public static String formatDateTime(long timeInMillis) {
        return formatDateTime(timeInMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * @param timeInMillis a time in milliseconds
     * @param pattern      a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
     * @return the time in the phone's time zone
     */
    public static String formatDateTime(long timeInMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * @param seconds a duration in seconds
     * @return the duration as hours:minutes:seconds, e.g. 3725 gives "01:02:05"
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * @return the whole hours from the time from to the time to, negative when to comes first;
     * the names only label the log line
     */
    public static long offsetHoursMillisToMillis(long to, long from, String toName, String fromName) {
        long hours = (to - from) / (3600 * 1000L);
        Log.d("TimeUtil", toName + " " + formatDateTime(to) + " is " + hours + "h after " + fromName + " " + formatDateTime(from));
        return hours;
    }
}
