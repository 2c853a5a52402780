package com.normezo.watch.companion.sport.model;

/**
 * The head of a month in the sport history: the month (as the start time in seconds of its newest
 * record) and the month's record count, calories and distance (metres).
 */
public class SportMonthlySummary {
    private long monthTime;
    private int cal;
    private int count;
    private int distance;

    public long getMonthTime() {
        return monthTime;
    }

    public void setMonthTime(long monthTime) {
        this.monthTime = monthTime;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
