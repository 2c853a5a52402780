package com.normezo.watch.dataflow.model.health.process;

/**
 * A day's all-day heart-rate analysis: the percent of the day spent in each heart-rate zone, from
 * the strongest (0) to sleep (6), and the day's minutes as pairs of bytes (mode, heart rate).
 */
public class HeartRateDetailsInfo {
    private int[] heartRateIntervalPercent = new int[0];
    private byte[] regulateHeartRate;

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
}
