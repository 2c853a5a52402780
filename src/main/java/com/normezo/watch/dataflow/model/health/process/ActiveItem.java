package com.normezo.watch.dataflow.model.health.process;

/**
 * One stretch of activity in a day: minutes start (included) to stop (excluded) of the day, its
 * mode (Const.ACTIVE_MODE_*), steps and calories (kcal).
 */
public class ActiveItem {
    private int start;
    private int stop;
    private int mode;
    private int steps;
    private int sportCalories;

    public int getStart() {
        return start;
    }

    public int getStop() {
        return stop;
    }

    public int getMode() {
        return mode;
    }

    public int getSteps() {
        return steps;
    }

    public int getSportCalories() {
        return sportCalories;
    }

    @Override
    public String toString() {
        return "Active<" + start + "-" + stop + " mode " + mode + ", " + steps + " steps, " + sportCalories + " kcal>";
    }
}
