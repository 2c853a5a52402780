package com.normezo.watch.companion.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
     * @param timeInMillis a time in milliseconds
     * @param tag          names the time in the log
     * @return the whole minutes from now to that time, negative for a past time
     */
    public static int offsetMinusCurrentToMillis(long timeInMillis, String tag) {
        int minutes = (int) ((timeInMillis - System.currentTimeMillis()) / 60000L);
        Log.d("TimeUtil", tag + " : " + formatDateTime(timeInMillis) + ", " + minutes + " min from now");
        return minutes;
    }

    /** The same as formatDuration(int): 3725 gives "01:02:05". */
    public static String getFormatDurationTime(int seconds) {
        return formatDuration(seconds);
    }

    /** The same for a duration held in a long. */
    public static String getFormatDurationTime(long seconds) {
        return formatDuration((int) seconds);
    }

    /**
     * @param seconds a duration in seconds, 0 or more
     * @return minutes:seconds below an hour ("00:10", "12:05"), else hours:minutes:seconds ("1:02:05")
     */
    public static String getShortConsumeTime(int seconds) {
        if (seconds < 3600) {
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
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

    /** Times on the health charts and their lists. */
    public static class Chart {

        /**
         * The words for the part of the day that a 12-hour time is in: 0-4 dawn, 5-7 early
         * morning, 8-10 morning, 11-12 noon, 13-17 afternoon, 18-23 evening.
         *
         * @param hour the hour of the day, 0 to 23
         */
        public static String getTimeUnit(Context context, int hour) {
            int resId;
            if (hour < 5) {
                resId = R.string.time_unit_dawn;
            } else if (hour < 8) {
                resId = R.string.time_unit_early_morning;
            } else if (hour < 11) {
                resId = R.string.time_unit_morning;
            } else if (hour < 13) {
                resId = R.string.time_unit_noon;
            } else if (hour < 18) {
                resId = R.string.time_unit_afternoon;
            } else {
                resId = R.string.time_unit_evening;
            }
            return context.getString(resId);
        }

        /**
         * @param timeInMillis a time in milliseconds
         * @param pattern      a SimpleDateFormat pattern, the 24-hour or the 12-hour one
         * @param use24Hour    whether the pattern is the 24-hour one
         * @return the time in that pattern
         */
        public static String formatTime(Context context, long timeInMillis, String pattern, boolean use24Hour) {
            return formatDateTime(timeInMillis, pattern);
        }

        /**
         * @param minutes minutes of the day, or a duration in minutes
         * @param clock   true for the time of day ("09:05", "9:05 AM" in 12-hour mode), false for a
         *                duration ("1h 5min", "45min")
         */
        public static String formatTime(Context context, int minutes, boolean clock) {
            if (!clock) {
                return minutes >= 60 ? context.getString(R.string.time_format_hour_min, minutes / 60, minutes % 60)
                        : context.getString(R.string.time_format_min, minutes);
            }
            String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : context.getString(R.string.ampm_format);
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(minutes * 60000L));
        }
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

    /** A screen title's day: "Today", "Yesterday", else "yyyy/MM/dd". */
    public static String formatForDayTitle(Context context, DateDay day) {
        if (day.isToday()) {
            return context.getString(R.string.current_day);
        } else if (day.add(1).isToday()) {
            return context.getString(R.string.yesterday);
        }
        return formatDateTime(day.timeInMillis(), "yyyy/MM/dd");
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
