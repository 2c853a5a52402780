package com.normezo.watch.dataflow.model.health.process;

/**
 * One slot of a day's sport data: a minute as the watch records it (mode, intensity, steps), or
 * a group of minutes with their summed steps.
 */
public class SportData {
    private final int timeIndex;
    private int mode;
    private int intensity;
    private final int step;

    /** A minute of the day (0..1439) from its three bytes. */
    public SportData(int timeIndex, int mode, int intensity, int step) {
        this.timeIndex = timeIndex;
        this.mode = mode;
        this.intensity = intensity;
        this.step = step;
    }

    /** The group timeIndex of a day cut into equal groups, with the steps of its minutes. */
    public SportData(int timeIndex, int step) {
        this.timeIndex = timeIndex;
        this.step = step;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public int getStep() {
        return step;
    }
}
