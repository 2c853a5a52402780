package com.normezo.watch.companion.calendar;

import java.util.List;

/**
 * The calendar's shared state: its range of days, page count, selected day, mask colour, the marked
 * days (yyyy-MM-dd) and the month and day listeners.
 */
public class DateManager {
    private static final DateManager INSTANCE = new DateManager();

    private CalendarDate startDate;
    private CalendarDate stopDate;
    private int pageCount;
    private CalendarDate currentSelectDate;
    private String maskColor;
    private List<String> monthMasks;
    private onMonthChangeLister monthChangeLister;
    private onDayChangeLister dayChangeLister;

    private DateManager() {
    }

    public static DateManager get() {
        return INSTANCE;
    }

    /** Forgets everything a previous calendar stored. */
    public void reset() {
        startDate = null;
        stopDate = null;
        pageCount = 0;
        currentSelectDate = null;
        maskColor = null;
        monthMasks = null;
        monthChangeLister = null;
        dayChangeLister = null;
    }

    /** Hands the month now shown (a day of it, yyyy-MM-dd) to the month listener. */
    public void onMonthChange(String month) {
        if (monthChangeLister != null) {
            monthChangeLister.onMonthChange(month);
        }
    }

    public CalendarDate getStartDate() {
        return startDate;
    }

    public void setStartDate(CalendarDate startDate) {
        this.startDate = startDate;
    }

    public CalendarDate getStopDate() {
        return stopDate;
    }

    public void setStopDate(CalendarDate stopDate) {
        this.stopDate = stopDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public CalendarDate getCurrentSelectDay() {
        return currentSelectDate;
    }

    public void setCurrentSelectDate(CalendarDate currentSelectDate) {
        this.currentSelectDate = currentSelectDate;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    public List<String> getMonthMasks() {
        return monthMasks;
    }

    public void setMonthMasks(List<String> monthMasks) {
        this.monthMasks = monthMasks;
    }

    public void setMonthChangeLister(onMonthChangeLister monthChangeLister) {
        this.monthChangeLister = monthChangeLister;
    }

    public onDayChangeLister getDayChangeLister() {
        return dayChangeLister;
    }

    public void setDayChangeLister(onDayChangeLister dayChangeLister) {
        this.dayChangeLister = dayChangeLister;
    }

    public interface onMonthChangeLister {
        void onMonthChange(String month);
    }

    public interface onDayChangeLister {
        /** @param day the picked day, yyyy-MM-dd */
        void onDayChange(String day);
    }
}
