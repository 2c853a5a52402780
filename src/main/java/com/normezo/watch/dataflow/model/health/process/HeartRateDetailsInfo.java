package com.normezo.watch.dataflow.model.health.process;

/**
 * A day's all-day heart-rate analysis: the percent of the day spent in each heart-rate zone, from
 * the strongest (0) to sleep (6).
 */
public class HeartRateDetailsInfo {
    private int[] heartRateIntervalPercent = new int[0];

    public int[] getHeartRateIntervalPercent() {
        return heartRateIntervalPercent;
    }

    public void setHeartRateIntervalPercent(int[] heartRateIntervalPercent) {
        this.heartRateIntervalPercent = heartRateIntervalPercent;
    }
}
