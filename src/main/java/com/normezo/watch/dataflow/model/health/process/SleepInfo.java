package com.normezo.watch.dataflow.model.health.process;

import java.util.ArrayList;

/**
 * A day's night sleep as DataAnalysis.getData leaves it: the first and last sleeping minute
 * (both 0 without sleep) and its stages, all in minutes of the three-day window (1440 is the
 * day's midnight).
 */
public class SleepInfo {
    private final String day;
    private int startIndex;
    private int stopIndex;
    private ArrayList<StageSleep> stageSleep = new ArrayList<StageSleep>();

    public SleepInfo(String day) {
        this.day = day;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public ArrayList<StageSleep> getStageSleep() {
        return stageSleep;
    }

    @Override
    public String toString() {
        return "SleepInfo<" + day + " " + startIndex + "-" + stopIndex + ", " + stageSleep + ">";
    }
}
