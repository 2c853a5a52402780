/*
 * Shared constants for the health-processing code: sizes for the sport data, result and reason
 * codes as plain ints or bytes, mode values, default goals and a default locale, and time-unit
 * conversions built from smaller units.
 */
package com.normezo.watch.dataflow.model.health.process;

import java.util.Locale;

public class Const {

    // for sport process
    public static final int TOTAL_SIZE = 17280;
    /**
     * TOTAL_SIZE (17280) equals MINUTES_PER_DAY (1440) times this TUPLE_SIZE (12).
     */
    public static final int TUPLE_SIZE = 12;

    /**
     * Casting 0xf0 to byte gives -16, so comparing these with an int read from a buffer needs the
     * int masked with 0xff first.
     */
    public static final byte TIME_INDEX_0 = (byte) 0xf0;
    public static final byte TIME_INDEX_1 = (byte) 0xf0;

    /**
     * Result codes as plain ints, numbered 0 to 3.
     */
    public static final int ALGOLIB_SUCCESS = 0x0;
    public static final int ALGOLIB_STEP_MALLOC_FAILURE = 0x1;
    public static final int ALGOLIB_SLEEP_MALLOC_FAILURE = 0x2;
    public static final int ALGOLIB_FLASH_ERROR = 0x3;

    public static final byte MODE_STAND = 0x1;
    public static final byte MODE_WALK = 0x2;
    public static final byte MODE_SIT = 0x41;

    public static final int SLEEP_MODE_SECTION_INTERVAL = 0x80;
    public static final int SLEEP_MODE_DEEP = 0x5;
    public static final int SLEEP_MODE_LIGHT = 0x4;
    public static final int SLEEP_MODE_AWAKE = 0x7;

    public static final int ACTIVE_MODE_ACTIVE = 0;
    public static final int ACTIVE_MODE_WALK = 1;
    public static final int ACTIVE_MODE_RUN = 2;

    /**
     * Reason codes numbered 0 to 7, kept as plain ints.
     */
    public static final int NO_RES_HR_DEFAULT = 0;
    public static final int NO_RES_HR_NO_HR_DATA = 1;
    public static final int NO_RES_HR_SHORT_SLEEP = 2;
    public static final int NO_RES_HR_MANY_WAKEUP = 3;
    public static final int NO_RES_HR_LOW_DEEP_SLEEP_RATIO = 4;
    public static final int NO_RES_HR_NOT_ENOUGH_VALID_DATA = 5;
    public static final int NO_RES_HR_REMOVE_BY_DECISIONTREE = 6;
    public static final int NO_RES_HR_NO_MAIN_SLEEP = 7;

    public static final int NOSLEEP_REASON_NONE = 0;
    public static final int NOSLEEP_REASON_DATALOST = 2;
    public static final int NOSLEEP_REASON_NONWEAR = 1;
    public static final int NOSLEEP_REASON_UNKNOWN = 255;

    /**
     * A single version number that code holding summaries can compare against.
     */
    public static final int SUMMARY_VERSION = 8;

    // for sports
    public static final int GOAL_STEPS_DEF = 8000;
    public static final int GOAL_CALORIES_DEF = 1680;
    public static final int GOAL_WEIGHT_DEF = 100;
    /**
     * Locale.US is used as a fixed default regardless of device settings.
     */
    public static final Locale LOCALE_DEFAULT = Locale.US;
    public static final int MILLISECONDS_PER_SECOND = (1000);
    public static final int SECONDS_PER_MINUTE = (60);
    public static final int MINUTES_PER_HOUR = (60);
    public static final int HOURS_PER_DAY = (24);
    public static final int SECONDS_PER_HOUR = (SECONDS_PER_MINUTE * MINUTES_PER_HOUR); //3600s
    public static final int SECONDS_PER_DAY = (SECONDS_PER_HOUR * HOURS_PER_DAY); //86400s
    public static final int MILLISECONDS_PER_HOUR = (MILLISECONDS_PER_SECOND
            * SECONDS_PER_HOUR); //3600*1000ms
    public static final int MILLISECONDS_PER_MINUTE = (MILLISECONDS_PER_SECOND
            * SECONDS_PER_MINUTE);
    /**
     * 86,400,000 fits in an int. Multiplying it by 25 or more days in int arithmetic overflows,
     * because 25 * 86,400,000 = 2,160,000,000 exceeds Integer.MAX_VALUE, so widen to long first.
     */
    public static final int MILLISECONDS_PER_DAY = (MILLISECONDS_PER_SECOND
            * SECONDS_PER_DAY); //一天的毫秒数：86400000
    public static final int MINUTES_PER_DAY = (MINUTES_PER_HOUR
            * HOURS_PER_DAY); //1440
    public static final int DAYS_PER_WEEK = 7;
}
