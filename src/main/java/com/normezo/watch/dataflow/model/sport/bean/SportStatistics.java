/*
 * Holds one summary of sport activity, with run time, calories, distance, a count and a date
 * string, as a plain mutable bean with no persistence or validation; toString gives a one-line
 * form for logging.
 */
package com.normezo.watch.dataflow.model.sport.bean;

public class SportStatistics {
    private int runtime;
    private double calorie;
    private double dis;
    private int count;
    private String date;

    public double getCalorie() {
        return calorie;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public double getDis() {
        return dis;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    @Override
    public String toString() {
        // The date field is left out, so summaries for different dates with equal totals print
        // identically.
        return "<Runtime : " + runtime + ", Calories : " + calorie + ", Distances : " + dis + ", Count : " + count + ">";
    }
}
