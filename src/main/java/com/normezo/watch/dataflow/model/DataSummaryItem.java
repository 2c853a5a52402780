package com.normezo.watch.dataflow.model;

/**
 * A day's (or period's) summary, parsed from the summary JSON of a stored day; date is the day
 * (yyyy-MM-dd) it belongs to.
 */
public class DataSummaryItem {

    protected String date;

    public void setDate(String date) {
        this.date = date;
    }
}
