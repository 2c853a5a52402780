package com.normezo.watch.dataflow.model.health.process;

/**
 * One stage of a night's sleep: minutes start..stop (both included) of the three-day window that
 * the analysis reads (0 is midnight of the day before), in mode Const.SLEEP_MODE_LIGHT, _DEEP or
 * _AWAKE.
 */
public class StageSleep {
    public int start;
    public int stop;
    public int mode;

    @Override
    public String toString() {
        return "Stage<" + start + "-" + stop + " mode " + mode + ">";
    }
}
