package com.normezo.watch.companion.sport.map;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Checks and lookups on a sport record's series (TrackData): which samples are real values, and
 * the sample of a series at a given time. -1 is the callers' mark for "no value".
 */
public class RunUtils {
    /** Altitudes are in centimetres: -500 m to 9000 m. */
    private static final int MIN_ALTI = -50000;
    private static final int MAX_ALTI = 900000;
    /** Body state (performance) runs from -20 to 20. */
    private static final float MAX_BODY_STATE = 20;

    /** An altitude in centimetres between -500 m and 9000 m; -1 is no value. */
    public static boolean isAltiValid(int alti) {
        return alti != -1 && alti >= MIN_ALTI && alti <= MAX_ALTI;
    }

    /** A pace (seconds per metre) above 0. */
    public static boolean isPaceValid(float pace) {
        return pace > 0 && !Float.isInfinite(pace);
    }

    /** A value (pace or speed) above 0 that is a number. */
    public static boolean isValid(float value) {
        return value > 0 && !Float.isInfinite(value) && !Float.isNaN(value);
    }

    /** A speed above 0. */
    public static boolean isSpeedValid(float speed) {
        return speed > 0 && !Float.isInfinite(speed);
    }

    /** A heart rate (beats per minute) from 1 to 254. */
    public static boolean isHeartRateValid(int heartRate) {
        return heartRate > 0 && heartRate < 255;
    }

    public static boolean isBodyStateValid(float bodyState) {
        return bodyState >= -MAX_BODY_STATE && bodyState <= MAX_BODY_STATE;
    }

    /** Rounds half up to scale decimals: 1.25 with 1 gives 1.3. */
    public static float scaleFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** The index of the first sample at time, or -1 when no sample has that time. */
    public static int getIndex(long time, List<Long> times) {
        return times.indexOf(time);
    }

    /** The time of a one-entry {time: value} sample, or -1 for an empty one. */
    public static long getKey(HashMap<Long, Integer> sample) {
        return sample.isEmpty() ? -1 : sample.keySet().iterator().next();
    }

    /**
     * The value at index: from the timed samples when there are any, else from the plain list;
     * null when index is outside it.
     */
    public static Integer getValue(List<HashMap<Long, Integer>> timedSamples, List<Integer> values, int index) {
        if (!timedSamples.isEmpty()) {
            if (index < 0 || index >= timedSamples.size()) {
                return null;
            }
            return timedSamples.get(index).get(getKey(timedSamples.get(index)));
        }
        return index < 0 || index >= values.size() ? null : values.get(index);
    }

    /** The value whose time (in the times beside it) is time, or -1 when there is none. */
    public static int getValueFromHashMapList(List<Long> times, List<Integer> values, long time) {
        int index = getIndex(time, times);
        return index < 0 || index >= values.size() ? -1 : values.get(index);
    }
}
