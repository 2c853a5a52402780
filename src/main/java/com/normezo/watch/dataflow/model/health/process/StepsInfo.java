package com.normezo.watch.dataflow.model.health.process;

import java.util.ArrayList;

/**
 * A day's steps as DataAnalysis.getData leaves them: its stretches of activity.
 */
public class StepsInfo {
    private final String day;
    private ArrayList<ActiveItem> activeList = new ArrayList<ActiveItem>();

    public StepsInfo(String day) {
        this.day = day;
    }

    public ArrayList<ActiveItem> getActiveList() {
        return activeList;
    }

    @Override
    public String toString() {
        return "StepsInfo<" + day + " " + activeList + ">";
    }
}
