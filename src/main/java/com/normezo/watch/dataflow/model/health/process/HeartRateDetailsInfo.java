package com.normezo.watch.dataflow.model.health.process;

/**
 * A day's all-day heart-rate analysis: the percent of the day spent in each heart-rate zone, from
 * the strongest (0) to sleep (6), and the day's minutes as pairs of bytes (mode, heart rate). The
 * rates read from them count only measured minutes (a rate above 0).
 */
public class HeartRateDetailsInfo {
    /** The minutes of a group of the generated series. */
    private static final int GENERATE_SPAN = 10;

    private int[] heartRateIntervalPercent = new int[0];
    private byte[] regulateHeartRate;

    /** A heart rate at its minute of the day. */
    public static class HeartRate {
        public int index;
        public int heartRate;
    }

    /** Two bytes a minute, 1440 minutes: the activity mode, then the heart rate (0 when none). */
    public byte[] getRegulateHeartRate() {
        return regulateHeartRate;
    }

    public void setRegulateHeartRate(byte[] regulateHeartRate) {
        this.regulateHeartRate = regulateHeartRate;
    }

    public int[] getHeartRateIntervalPercent() {
        return heartRateIntervalPercent;
    }

    public void setHeartRateIntervalPercent(int[] heartRateIntervalPercent) {
        this.heartRateIntervalPercent = heartRateIntervalPercent;
    }

    private int rate(int minute) {
        return regulateHeartRate[minute * 2 + 1] & 0xff;
    }

    private int minutes() {
        return regulateHeartRate == null ? 0 : regulateHeartRate.length / 2;
    }

    /**
     * The day in groups of ten minutes, two bytes a group as the regulated series: the mode of
     * the group's first minute, then the average of its measured rates (0 when none); null
     * without minutes.
     */
    public byte[] getGenerateHeartRate() {
        if (regulateHeartRate == null) {
            return null;
        }
        int groups = minutes() / GENERATE_SPAN;
        byte[] result = new byte[groups * 2];
        for (int group = 0; group < groups; group++) {
            int sum = 0;
            int count = 0;
            for (int minute = group * GENERATE_SPAN; minute < (group + 1) * GENERATE_SPAN; minute++) {
                if (rate(minute) > 0) {
                    sum += rate(minute);
                    count++;
                }
            }
            result[group * 2] = regulateHeartRate[group * GENERATE_SPAN * 2];
            result[group * 2 + 1] = (byte) (count == 0 ? 0 : Math.round((float) sum / count));
        }
        return result;
    }

    /** The average of the day's measured rates, 0 without any. */
    public int getAverageRate() {
        int sum = 0;
        int count = 0;
        for (int minute = 0; minute < minutes(); minute++) {
            if (rate(minute) > 0) {
                sum += rate(minute);
                count++;
            }
        }
        return count == 0 ? 0 : Math.round((float) sum / count);
    }

    /** The last measured rate of the day (rate 0 at index -1 without any). */
    public HeartRate getRecentRate() {
        HeartRate recent = new HeartRate();
        recent.index = -1;
        for (int minute = minutes() - 1; minute >= 0; minute--) {
            if (rate(minute) > 0) {
                recent.index = minute;
                recent.heartRate = rate(minute);
                break;
            }
        }
        return recent;
    }

    /**
     * The resting rate: the lowest average of a ten-minute group whose minutes are all measured,
     * 0 without such a group.
     */
    public int getRestHeartRate() {
        byte[] groups = getGenerateHeartRate();
        int rest = 0;
        for (int group = 0; groups != null && group < groups.length / 2; group++) {
            boolean full = true;
            for (int minute = group * GENERATE_SPAN; minute < (group + 1) * GENERATE_SPAN; minute++) {
                full &= rate(minute) > 0;
            }
            int average = groups[group * 2 + 1] & 0xff;
            if (full && (rest == 0 || average < rest)) {
                rest = average;
            }
        }
        return rest;
    }
}
