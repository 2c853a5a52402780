package com.normezo.watch.companion.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.text.SimpleDateFormat;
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

    /** Times on the health charts and their lists. */
    public static class Chart {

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
}
