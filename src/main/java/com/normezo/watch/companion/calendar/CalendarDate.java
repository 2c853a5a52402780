/*
 * Holds a calendar day as year, month numbered from 1, and day. An instance built with no
 * arguments has all three at zero and is used as a blank grid cell.
 */
package com.normezo.watch.companion.calendar;

import com.normezo.watch.companion.util.TimeUtil;

import java.util.Calendar;

public class CalendarDate {
    private int year;
    private int month;
    private int day;

    public CalendarDate() {
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The yyyy-MM-dd form that the mask list and the selected-day check compare against.
     */
    public String date() {
        return TimeUtil.formatDateTime(millis(), "yyyy-MM-dd");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CalendarDate) {
            CalendarDate d = (CalendarDate) obj;
            return millis() == d.millis();
        }
        return false;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * Calendar.set with three arguments changes only the date fields, so hours, minutes and
     * seconds are those of the current moment. month - 1 converts to Calendar's zero-based months.
     */
    public long millis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "CalendarDate{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
