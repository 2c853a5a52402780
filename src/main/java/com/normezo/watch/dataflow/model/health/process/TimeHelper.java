/*
 * Converts between epoch seconds, calendar dates and display strings for health and sport data,
 * and computes day and week boundaries. Most formatters take a timestamp in seconds, multiply it
 * by 1000 and render it through the shared formatTime, either in the default zone or in GMT. Each
 * wrapper substitutes its own fallback when formatTime returns null for non-positive input.
 * Duration helpers build mm:ss, HH:mm:ss, pace and 时分秒 strings by integer division, and
 * parsePaceStr reads the pace form back into seconds. Calendars come from Calendar.getInstance, so
 * results depend on the default time zone and locale unless GMT is set explicitly.
 */
package com.normezo.watch.dataflow.model.health.process;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.Assert;

/**
 * 时间帮助类
 */
public final class TimeHelper {

    public static final int DAY_IN_MINUTES = 24 * 60;

    public static final int DAY_IN_SECONDS = 24 * 60 * 60;

    public static final int HOUR_IN_SECONDS = 60 * 60;

    public static final int DAY_IN_MILLISECOND = 24 * 60 * 60 * 1000;

    private TimeHelper() {
    }

    /**
     * Takes epoch seconds and returns the first and last epoch second of the default-zone hour
     * containing that instant. For 14:37:12 the range is 14:00:00 to 14:59:59. The 999 ms set on
     * the upper bound disappears in the division by 1000.
     */
    public static long[] getHourRangeOverTheSamePeriodOfYesterday(long rawSecondsFromUTCTime) {
        long[] result = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(rawSecondsFromUTCTime * 1000);
        // 将分, 秒, 毫秒置零
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        result[0] = calendar.getTimeInMillis() / 1000;
        // 设为59分, 59秒, 999毫秒
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        result[1] = calendar.getTimeInMillis() / 1000;
        return result;
    }

    /**
     * 转化年月日为时间戳
     */
    public static long convert2Seconds(int year, int month, int day) {
        // Builds default-zone midnight of the given date. The 1-based month is shifted to
        // Calendar's 0-based month. The calendar starts at the current time, so every time field
        // is reset explicitly. In the default lenient mode, day 32 rolls into the next month.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.YEAR, year);
        rightNow.set(Calendar.MONTH, month - 1);
        rightNow.set(Calendar.DATE, day);
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        return rightNow.getTimeInMillis() / 1000;
    }

    public static long convert2SecondsByMonthDay(int month, int day) {
        Calendar rightNow = Calendar.getInstance();
        // Takes the year from the current device clock.
        return convert2Seconds(rightNow.get(Calendar.YEAR), month, day);
    }

    public static long convert2SecondsByYearMonth(int year, int month) {
        // Gives local midnight of the first day of that month.
        return convert2Seconds(year, month, 1);
    }

    /**
     * 将timestamp转换成本地的时区
     */
    public static long convertUTCTime(long timestamp) {
        // Input and output are milliseconds, unlike the seconds used by formatTime. The default
        // zone's raw and daylight offsets in effect at that instant are subtracted. In UTC+8
        // without DST, 28,800,000 ms is taken off.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.add(Calendar.MILLISECOND,
                -((c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET))));
        return c.getTimeInMillis();
    }

    /**
     * 格式化时间戳为可读的時間. 如果时间戳不大于0返回null.
     */
    public static String formatTime(long timestamp, String timePattern, boolean isUTCTime) {
        // Returns null for zero or negative timestamps, which the wrappers below replace with
        // their own defaults.
        if (timestamp <= 0) {
            return null;
        }
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(timePattern);
        // Without the GMT switch the formatter renders in the default zone.
        if (isUTCTime) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        Calendar rightNow = Calendar.getInstance();
        // The timestamp argument is in seconds.
        rightNow.setTimeInMillis(timestamp * 1000);
        return dateFormat.format(rightNow.getTime());
    }

    public static String formatTime(long timestamp, boolean isUTCTime) {
        // An empty string replaces null for non-positive timestamps.
        String time = formatTime(timestamp, "yyyy-MM-dd HH:mm:ss", isUTCTime);
        if (time == null) {
            return "";
        }
        return time;
    }

    // 格式化成12小时制
    public static String formatTime12WithoutSecond(long timestamp, boolean isUTCTime) {
        // The a pattern inserts the locale's AM/PM marker before the hour. Non-positive timestamps
        // give 00:00.
        String time = formatTime(timestamp, "a hh:mm", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }

    //格式化成24小时制
    public static String formatTime24WithoutSecond(long timestamp, boolean isUTCTime) {
        String time = formatTime(timestamp, "HH:mm", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }


    // 12:00:00 or 12:10:00
    public static String formatTimeInFullForm(long timestamp, boolean isUTCTime) {
        String time = formatTime(timestamp, "HH:mm:ss", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }


    public static String formatTimeWithoutHour(long timestamp, boolean isUTCTime) {
        String time = formatTime(timestamp, "mm:ss", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }

    // 格式化成12小时制
    public static String formatTimeYearFor12WithoutSecond(long timestamp, boolean isUTCTime) {
        // Non-positive timestamps return 00:00, as in the shorter formatters.
        String time = formatTime(timestamp, "yyyy-MM-dd a hh:mm", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }

    //格式化成24小时制
    public static String formatTimeYearFor24WithoutSecond(long timestamp, boolean isUTCTime) {
        String time = formatTime(timestamp, "yyyy-MM-dd HH:mm", isUTCTime);
        if (time == null) {
            return "00:00";
        }
        return time;
    }

    public static String formatTimeInSportForm(float pace) {
        // pace is in seconds and is rendered as MM'SS". For 375.8, minutes are 6 and seconds are
        // 375 - 360 = 15, giving 06'15". Fractions are truncated and non-positive input gives
        // 00'00". Input of 6000 or more is capped at 99'59", since 6000 / 60 would need three
        // minute digits.
        String sportTime = "00'00\"";
        if (pace <= 0) {
            return sportTime;
        }
        if (pace >= 6000) {
            return "99'59\"";
        }
        int minutes = (int) (pace / 60);
        int second = (int) pace - minutes * 60;
        StringBuffer mTimeStringBuffer = new StringBuffer();
        if (minutes < 10) {
            mTimeStringBuffer.append("0").append(minutes).append("'");
        } else {
            mTimeStringBuffer.append(minutes).append("'");
        }

        if (second < 10) {
            mTimeStringBuffer.append("0").append(second).append("\"");
        } else {
            mTimeStringBuffer.append(second).append("\"");
        }
        return mTimeStringBuffer.toString();
    }


    /**
     * 将秒数转换为X时X分X秒的形式.
     */
    public static String getTimeFullDesc(long second) {
        // 3725 seconds gives 1时2分5秒. Zero parts are omitted, so 3605 gives 1时5秒. Non-positive
        // input gives an empty string.
        if (second <= 0) {
            return "";
        }
        String sumTimeStr = "";
        long hr = second / HOUR_IN_SECONDS;
        long min = (second % HOUR_IN_SECONDS) / 60;
        long sec = second % 60;
        if (hr > 0) {
            sumTimeStr += hr + "时";
        }
        if (min > 0) {
            sumTimeStr += min + "分";
        }
        if (sec > 0) {
            sumTimeStr += sec + "秒";
        }
        return sumTimeStr;
    }

    /**
     * @param seconds 时长（秒）
     * @return 以冒号分隔的时间字符串
     * @Description 将时长转换成 mm:ss 或 HH:mm:ss 格式
     */
    public static String getTimeWithColon(long seconds) {

        // Negative input returns 00:00. Zero falls through and also produces 00:00.
        if (seconds < 0) {
            return "00:00";

        }

        // 3725 splits into 1 h, 2 min and 5 s, rendered 01:02:05. 125 has no hours and is rendered
        // 02:05. Hours are not capped, so 360000 s gives 100:00:00.
        final long hours = seconds / HOUR_IN_SECONDS;
        final long minutes = (seconds % HOUR_IN_SECONDS) / 60;
        final long secs = seconds % 60;

        StringBuffer logDateBuffer = new StringBuffer();

        if (hours <= 0) {

            if (minutes < 10) {
                logDateBuffer.append("0").append(minutes);
            } else {
                logDateBuffer.append(minutes);
            }

            logDateBuffer.append(":");

            if (secs < 10) {
                logDateBuffer.append("0").append(secs);
            } else {
                logDateBuffer.append(secs);
            }
        } else {
            if (hours < 10) {
                logDateBuffer.append("0").append(hours);
            } else {
                logDateBuffer.append(hours);
            }

            logDateBuffer.append(":");

            if (minutes < 10) {
                logDateBuffer.append("0").append(minutes).append(":");
            } else {
                logDateBuffer.append(minutes).append(":");
            }

            if (secs < 10) {
                logDateBuffer.append("0").append(secs);
            } else {
                logDateBuffer.append(secs);
            }
        }

        return logDateBuffer.toString();
    }


    /**
     * 获取时间当天的0点0分0秒的时间()
     */

    public static long getMidnightOfDayInMillis(Calendar c) {
        // clear() zeroes every field of the fresh calendar, so only the copied date remains. The
        // result is midnight of c's date in the default zone, which need not be c's own zone.
        Calendar tmpCalender = Calendar.getInstance();
        tmpCalender.clear();
        tmpCalender.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tmpCalender.set(Calendar.HOUR_OF_DAY, 0);
        tmpCalender.set(Calendar.MINUTE, 0);
        tmpCalender.set(Calendar.SECOND, 0);
        tmpCalender.set(Calendar.MILLISECOND, 0);

        return tmpCalender.getTimeInMillis();
    }


    /**
     * 获取时间当天的0点0分0秒的时间()时间不加时区
     */
    public static long getMidnightOfDayInMillisNoTimeZone(Calendar c) {
        // The date is read from c, then the new calendar is switched to GMT before any time is
        // computed. The fields therefore resolve to 00:00 GMT of that date, giving the same epoch
        // value whatever the device zone.
        Calendar tmpCalender = Calendar.getInstance();
        tmpCalender.clear();
        tmpCalender.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tmpCalender.setTimeZone(TimeZone.getTimeZone("GMT"));
        tmpCalender.set(Calendar.HOUR_OF_DAY, 0);
        tmpCalender.set(Calendar.MINUTE, 0);
        tmpCalender.set(Calendar.SECOND, 0);
        tmpCalender.set(Calendar.MILLISECOND, 0);

        return tmpCalender.getTimeInMillis();
    }


    /**
     * @return 获取当前时间到今天的0点的分钟数
     */

    public static int getCurrMinutesToday() {
        Calendar calendar = Calendar.getInstance();
        // At 13:20 this returns 13 * 60 + 20 = 800; seconds are ignored.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return hour * 60 + minute;

    }


    public static int getIntervalTillNowInSecond(Calendar targetCalendar) {
        // A null argument fails the junit assertion with AssertionFailedError.
        Assert.assertNotNull(targetCalendar);
        Calendar now = Calendar.getInstance();
        // The result is positive when the target lies in the past. The millisecond difference is
        // truncated toward zero by the division and then cast to int.
        long nowMS = now.getTimeInMillis();
        long targetMS = (targetCalendar).getTimeInMillis();

        return (int) ((nowMS - targetMS) / 1000);
    }


    public static int getIntervalTillNowInSecond(int year, int month, int day, int hour, int minute, int second) {
        // month is 1-12. Only year, month and day are range-checked here. Because lenient mode is
        // switched off, a date such as 30 February or an out-of-range hour throws
        // IllegalArgumentException when the calendar computes its time in the Calendar overload.
        if (year < 1970 || month <= 0 || month > 12 || day <= 0 || day > 31) {
            throw new IllegalArgumentException();
        }
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setLenient(false);
        targetCalendar.set(Calendar.YEAR, year);
        // month 为1-12, Calendar 的月份从0开始
        targetCalendar.set(Calendar.MONTH, month - 1);
        targetCalendar.set(Calendar.DAY_OF_MONTH, day);
        targetCalendar.set(Calendar.HOUR_OF_DAY, hour);
        targetCalendar.set(Calendar.MINUTE, minute);
        targetCalendar.set(Calendar.SECOND, second);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        return getIntervalTillNowInSecond(targetCalendar);
    }

    public static int getIntervalTillNowInSecond(Date date) {
        // The Date is placed in a default-zone calendar before delegating; null fails the
        // assertion.
        Assert.assertNotNull(date);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(date);

        return getIntervalTillNowInSecond(targetCalendar);
    }

    public static int getMinutesOfDay(long seconds) {
        // Truncates, so 119 seconds give 1 minute.
        return (int) (seconds / 60);
    }

    // 将传入的日历移动到所在周的第一天（周日或周一开始）
    public static Calendar getFirstDayOfWeek(Calendar before, boolean startWithSunday) {
        // Mutates and returns the passed calendar. A day already at the week start is returned
        // unchanged. Otherwise the calendar moves back by the offset, so a Wednesday goes back 3
        // days to Sunday, or 2 days to Monday.
        if (startWithSunday && Calendar.SUNDAY == before.get(Calendar.DAY_OF_WEEK)) {
            return before;
        } else if (!startWithSunday && Calendar.MONDAY == before.get(Calendar.DAY_OF_WEEK)) {
            return before;
        }
        int offset = getOffsetToWeekStart(before, startWithSunday);
        before.add(Calendar.DAY_OF_MONTH, offset);
        return before;
    }

    public static Calendar getLastDayOfWeek(Calendar before, boolean startWithSunday) {
        // Also mutates its argument. It steps back to the week start and then forward 6 days, so a
        // Wednesday in a Monday-start week moves -2 + 6 = +4 days to Sunday.
        if (startWithSunday && Calendar.SATURDAY == before.get(Calendar.DAY_OF_WEEK)) {
            return before;
        } else if (!startWithSunday && Calendar.SUNDAY == before.get(Calendar.DAY_OF_WEEK)) {
            return before;
        }
        int offset = getOffsetToWeekStart(before, startWithSunday);
        before.add(Calendar.DAY_OF_MONTH, offset + 6);
        return before;
    }

    private static int getOffsetToWeekStart(Calendar before, boolean startWithSunday) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. For a Sunday start the offset is 1 -
        // dow. For a Monday start, dow + 6 wraps into 1..7 so Monday maps to 1 and Sunday to 7.
        // Offsets therefore range from 0 to -6, and a Sunday in a Monday-start week gives 1 - 7 =
        // -6.
        int offset = (startWithSunday ? 7 : 6) + before.get(Calendar.DAY_OF_WEEK);
        if (offset > 7) {
            offset -= 7;
        }
        offset = 1 - offset;
        return offset;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }


    public static final String LANGUAGE_CN = "zh_CN";
    public static final String LANGUAGE_TW = "zh_TW";
    public static final String LANGUAGE_US = "en_US";


    public static String getLanguage() {
        // Locale.toString joins language and country with an underscore, such as zh_CN, which is
        // the form the constants are compared in.
        Locale locale = Locale.getDefault();
        return locale.toString();
    }


    /**
     * 24 小时制时间转换为12小时制, 如 13:20 转为 1:20
     */
    public static String getTimeForCNorTW(Context context, String time) {
        // null and 00:00 both become 0:00 with a leading space. Other strings are converted only
        // when they have two or three colon-separated parts and an hour of at most two characters.
        // Then 13:20 gives 1:20 and 09:05 gives 9:05, and any seconds part is dropped. Hours
        // outside 0-23 give the padded 0:00, other shapes are returned unchanged, and a
        // non-numeric hour throws NumberFormatException.
        if (time == null || "00:00".equals(time)) {
            return " 0:00";
        }
        String[] multiStr = time.split(":");
        if (2 <= multiStr.length && 3 >= multiStr.length && multiStr[0] != null && 2 >= multiStr[0].length()) {
            int hour = Integer.valueOf(multiStr[0]);
            if (0 <= hour && 12 >= hour) {
                time = hour + ":" + multiStr[1];
            } else if (13 <= hour && 23 >= hour) {
                time = hour - 12 + ":" + multiStr[1];
            } else {
                time = " 0:00";
            }
        }
        return time;
    }

    public static CharSequence getHtmlFormatedString(Context context, int resId, Object... formatArgs) {
        // The resource string is formatted with the arguments first and only then parsed as HTML,
        // so markup inside the arguments is interpreted too.
        Resources res = context.getResources();
        String string = res.getString(resId, formatArgs);
        return Html.fromHtml(string);
    }

    public static boolean ifNeedFormatTimeForCNorTW(Context context) {
        // Returns true only when the device uses 12-hour time and the default locale string is
        // exactly zh_CN or zh_TW.
        if (is24HourFormat(context)) {
            return false;
        } else {
            String language = getLanguage();
            if (LANGUAGE_CN.equals(language) || LANGUAGE_TW.equals(language)) {
                return true;
            }
            return false;
        }
    }

    public static int parsePaceStr(String pace) {
        // Reads the MM'SS" form produced by formatTimeInSportForm. The two characters before the
        // final quote are the seconds, and everything before the apostrophe is the minutes, so
        // 06'15" gives 6 * 60 + 15 = 375. Strings shorter than five characters, or with non-digits
        // in those positions, throw.
        int pace_length = pace.length();
        int seconds = Integer.parseInt(pace.substring(pace_length - 3, pace_length - 1));
        seconds = Integer.parseInt(pace.substring(0, pace_length - 4)) * 60 + seconds;
        return seconds;
    }
}
