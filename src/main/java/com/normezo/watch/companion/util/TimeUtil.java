package com.normezo.watch.companion.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /** The day of the time as "yyyy-MM-dd" in the phone's time zone. */
    public static String formatDate(long timeInMillis) {
        return formatDateTime(timeInMillis, "yyyy-MM-dd");
    }

    /**
     * @param millis a duration in milliseconds
     * @return the duration as hours:minutes:seconds.milliseconds, e.g. 10500 gives "00:00:10.500"
     */
    public static String formatDuration(long millis) {
        return formatDuration((int) (millis / 1000)) + String.format(Locale.US, ".%03d", millis % 1000);
    }

    /** A chart's label of a day: "MM/dd". */
    public static String formatDateForDayMode(Context context, DateDay day) {
        return formatDateTime(day.timeInMillis(), "MM/dd");
    }

    /** A chart's label of a week: its first day, "MM/dd". */
    public static String formatDateForWeekMode(Context context, DateDay weekStart) {
        return formatDateTime(weekStart.timeInMillis(), "MM/dd");
    }

    /**
     * A chart's label of a month: "yyyy/MM" for a month of another year, null for one of this year
     * (the chart then shows the month's name).
     */
    public static String formatDateForMonthMode(Context context, DateDay start, DateDay stop) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return start.str().startsWith(year + "-") ? null : formatDateTime(start.timeInMillis(), "yyyy/MM");
    }
}
