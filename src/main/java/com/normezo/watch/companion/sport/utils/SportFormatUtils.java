/*
 * Formats sport metrics as display strings: durations, pace, speed, distance, heart rate, stride
 * and dates. Most formatters return "--" for zero or negative input and otherwise leave rounding
 * to NumberFormatter. Pace values are multiplied by 1000 and rendered by formatTimeInSportForm as
 * minutes and seconds. parsePaceStr reads that form back into seconds. Options marked for miles
 * convert through UnitUtil.
 */
package com.normezo.watch.companion.sport.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;

import java.util.Calendar;

public class SportFormatUtils {
    /**
     * formatHR accepts only values strictly between these bounds, which means 40 to 220.
     */
    public static final int MIN_HR_VALUE = 39;
    public static final int MAX_HR_VALUE = 221;
    /**
     * These are stride limits as fractions of the user's height, and formatStride applies them
     * exclusively.
     */
    public static final float MIN_STRIDE_SCALE = 0.25f;
    public static final float MAX_STRIDE_SCALE = 1.0f;

    /**
     * 秒数按整分钟四舍五入
     *
     * @param sec 秒数
     */
    public static float convertSecondValue(float sec) {
        // Splits the value into hours, minutes and seconds, then rounds the leftover seconds to a
        // whole minute. Fractions of a second are dropped first. For example, 125 s gives 120 and
        // 150 s gives 180.
        int h = (int) (sec / 3600);
        int m = (int) ((sec - h * 60 * 60) / 60);
        int s = (int) (sec - h * 3600 - m * 60);
        return s < 30 ? h * 3600 + m * 60 : h * 3600 + m * 60 + 60;
    }

    /**
     * 速度->配速 秒/公里
     *
     * @param speed 速度 公里/秒
     * @return 配速   秒/公里
     */
    public static float convertSpeed(float speed) {
        // Zero or negative speed returns 0 rather than dividing by zero. For example, speed 0.005
        // gives pacpSec 5, and 3600 / 5 = 720 is passed to NumberFormatter.
        float pacpSec = speed * 1000;

        return pacpSec <= 0 ? 0 : NumberFormatter.format(3600 / pacpSec, 2, 4);
    }

    public static String format(int value) {
        if (value <= 0) {
            return "--";
        } else {
            return String.valueOf(value);
        }
    }

    public static String format(int value, String unit) {
        if (value <= 0) {
            return "--";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(value));
            sb.append(unit);
            return sb.toString();
        }
    }

    public static String format(float value) {
        return value <= 0f ? "--" : String.valueOf(value);
    }

    public static String format(double value) {
        return value <= 0 ? "--" : String.valueOf(value);
    }

    /**
     * On 24-hour devices the output is MM/dd HH:mm. In 12-hour mode, Chinese locales put a
     * time-of-day label, chosen from the hour of day, between the date and hh:mm. Other locales
     * append the AM/PM marker instead.
     */
    public static String formatDate(Context context, long date) {
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        String result = "";
        if (is24HourFormat) {
            result = TimeUtil.formatDateTime(date, "MM/dd HH:mm");
        } else {
            if (AppUtil.isZh(context)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                String timeUnit = TimeUtil.Chart.getTimeUnit(context, hour);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TimeUtil.formatDateTime(date, "MM/dd "));
                stringBuilder.append(timeUnit);
                stringBuilder.append(TimeUtil.formatDateTime(date, " hh:mm"));
                result = stringBuilder.toString();
            } else {
                result = TimeUtil.formatDateTime(date, "MM/dd hh:mm a");
            }
        }
        return result;
    }

    /**
     * 米->公里/英里
     * |0 < km < 1.0 | 显示2位小数 |
     * |1.0 <= km < 100 | 显示2位小数 |
     * |100 <= km < 1000 | 显示1位小数 |
     * |1000 <= km | 显示整数|
     *
     * @param distance 米
     * @param useMile  是否转换为英里
     * @param keepZero 是否补零
     * @return String 距离
     */
    public static String formatDistance(double distance, boolean useMile, int... keepZero) {
        if (distance <= 0) {
            return "--";
        }

        int scale;
        double dis = distance / 1000;
        // Miles are converted before the scale is chosen, so the thresholds apply to the unit that
        // is shown. For example, 12345 m is 12.345 km at 2 decimals, and 150000 m is 150 km at 1
        // decimal.
        if (useMile) {
            // 公里 -> 英里
            dis = UnitUtil.kmToMi(dis);
        }

        // Values under 1 and values from 1 to under 100 both use two decimals.
        if (dis < 100) {
            scale = 2;
        } else if (dis < 1000) {
            scale = 1;
        } else {
            scale = 0;
        }
        return NumberFormatter.formatDouble2String(dis, scale, keepZero);
    }

    /**
     * 米->公里
     * |0 < km < 1.0 | 显示2位小数 |
     * |1.0 <= km < 100 | 显示2位小数 |
     * |100 <= km < 1000 | 显示1位小数 |
     * |1000 <= km | 显示整数|
     *
     * @param distance 米
     * @param keepZero 是否补零
     * @return String 距离
     */
    public static String formatDistance(double distance, int... keepZero) {
        if (distance <= 0) {
            return "--";
        }

        int scale;
        double dis = distance / 1000;
        // These are the same thresholds as the overload above, always applied in kilometres.
        if (dis < 100) {
            scale = 2;
        } else if (dis < 1000) {
            scale = 1;
        } else {
            scale = 0;
        }
        return NumberFormatter.formatDouble2String(dis, scale, keepZero);
    }

    public static String formatDistanceWithYard(int distance) {
        if (distance <= 0) {
            return "--";
        }
        // Dividing by 0.9144 converts metres to yards, and the result is truncated. For example,
        // 100 m gives 109.
        int y = (int) (distance / 0.9144);

        return String.valueOf(y);
    }

    public static String formatHR(int heartRate) {
        return heartRate > MIN_HR_VALUE && heartRate < MAX_HR_VALUE ? String.valueOf(heartRate) : "--";
    }

    public static String formatPace(float paceSeconds, boolean isMile) {
        // Pace is scaled by 1000, and the mile path divides by 0.62137119. For example, 0.3 gives
        // 300 s, shown as 05'00"; in miles it gives 482 s, shown as 08'02".
        float seconds = paceSeconds * 1000;
        if (isMile) {
            seconds = seconds / 0.62137119f;
        }

        return formatTimeInSportForm((long) seconds);
    }

    /**
     * 速度->配速 ex:[00'01"]
     * |配速 <= 0 | 00'00" |
     * |0 < 配速 < 10秒 | 00'0N" |
     * |10 <= 配速 < 60秒 | 00'NN" |
     * |10分钟 <= 配速 < 60分钟 | NN'NN" |
     * |60分钟 <= 配速 | NNN'NN" |
     *
     * @param paceSeconds 配速
     * @return 0'18"
     */
    public static String formatPace(float paceSeconds) {
        // The value is truncated to whole seconds, and zero or negative input prints 00'00".
        float seconds = paceSeconds * 1000;

        return formatTimeInSportForm((long) seconds);
    }

    public static String formatSpeed(double speed) {
        // Unlike the float overload, this one divides 3600 by speed directly, without the factor
        // of 1000.
        return speed <= 0 ? "--" : NumberFormatter.formatDouble2String(3600 / speed, 2, 4);
    }

    public static String formatSpeed(float speed) {
        double pacpSec = speed * 1000.0;

        return pacpSec <= 0 ? "--" : NumberFormatter.formatDouble2String(3600 / pacpSec, 2, 4);
    }

    public static String formatSpeed(float speed, boolean isMile) {
        double pacpSec = speed * 1000.0;
        if (pacpSec <= 0)
            return "--";

        double hourSec = 3600 / pacpSec;
        // In mile mode the per-hour value goes through kmToMi, and in both modes it is then
        // formatted to two decimals.
        if (isMile) {
            // 公里 -> 英里
            hourSec = UnitUtil.kmToMi(hourSec);
        }

        return NumberFormatter.formatDouble2String(hourSec, 2, 4);
    }

    public static String formatSpeed(double speed, boolean isMile) {
        double pacpSec = speed * 1000;
        if (pacpSec <= 0)
            return "--";

        double hourSec = 3600 / pacpSec;
        if (isMile) {
            // 公里 -> 英里
            hourSec = UnitUtil.kmToMi(hourSec);
        }

        return NumberFormatter.formatDouble2String(hourSec, 2, 4);
    }

    /**
     * 步长
     * 步长不在身高的合理比例范围内时显示 "--"
     *
     * @param stride 步长
     * @return 步长字符串或 "--"
     */
    public static String formatStride(int stride) {
        if (stride <= 0) {
            return "--";
        }

        // Height comes from UserInfoManager. When it is zero or less, only the positive check
        // applies. For example, a height of 170 accepts strides from 43 to 169.
        int h = UserInfoManager.get().getHeight();
        if ((h > 0) && (stride >= MAX_STRIDE_SCALE * h || stride <= MIN_STRIDE_SCALE * h)) {
            return "--";
        }

        return String.valueOf(stride);
    }

    /**
     * 0'04"
     * ex:
     * >| 0秒 | 00'00" |
     * >| 0 < 时间 < 10秒 | 00'0N" |
     * >| 10 <= 时间 < 60秒 | 00'NN" |
     * >| 10分钟 <= 时间 < 60分钟 | NN'NN" |
     * >| 60分钟 <= 时间 | NNN'NN" |
     *
     * @param sec 秒数
     * @return 最终显示时间格式
     */
    public static String formatTimeInSportForm(long sec) {
        if (sec <= 0) {
            return "00'00\"";
        }

        // Hours fold into the minutes, so minutes can exceed 59. For example, 3725 s becomes
        // 62'05".
        long h = sec / 3600; // 小时
        long m = sec % 3600 / 60 + h * 60; // 分钟
        sec = sec % 60;

        StringBuilder sb = new StringBuilder();
        if (m <= 0) {
            sb.append("00'");
        } else if (m < 10) {
            sb.append('0').append(m).append('\'');
        } else {
            sb.append(m).append('\'');
        }

        if (sec <= 0) {
            sb.append("00\"");
        } else if (sec < 10) {
            sb.append('0').append(sec).append('\"');
        } else {
            sb.append(sec).append('\"');
        }

        return sb.toString();
    }

    public static int parsePaceStr(String paceStr) {
        int len = paceStr.length();
        // Expects exactly two second digits followed by one closing character, with one separator
        // before them. For example, 05'30" gives 5*60 + 30 = 330. Shorter or differently shaped
        // strings throw from substring or parseInt.
        int sec = Integer.parseInt(paceStr.substring(len - 3, len - 1));//index from 0
        int min = Integer.parseInt(paceStr.substring(0, len - 4));
        return 60 * min + sec;
    }
}
