package com.normezo.watch.companion.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day in the phone's time zone, written yyyy-MM-dd: the date key of the stored health
 * and sport rows.
 */
public class DateDay {

    private static final String PATTERN = "yyyy-MM-dd";

    private final int year;
    /** 1 to 12. */
    private final int month;
    private final int day;

    private DateDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * @param timeInMillis a time in milliseconds
     * @return the day that holds it
     */
    public static DateDay from(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return new DateDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param timeInSeconds a time in seconds, as the cloud gives its sync times
     * @return the day that holds it
     */
    public static DateDay from(int timeInSeconds) {
        return from(timeInSeconds * 1000L);
    }

    /** The day that holds now. */
    public static DateDay today() {
        return from(System.currentTimeMillis());
    }

    /**
     * @param date a day written yyyy-MM-dd
     * @return that day; today when the text is not such a day
     */
    public static DateDay from(String date) {
        if (!checkIsLegal(date)) {
            return from(System.currentTimeMillis());
        }
        String[] parts = date.split("-");
        return new DateDay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * @return whether the text is a real day written yyyy-MM-dd
     */
    public static boolean checkIsLegal(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public int year() {
        return year;
    }

    /** 1 to 12. */
    public int month() {
        return month;
    }

    public int day() {
        return day;
    }

    public boolean after(DateDay other) {
        return serial() > other.serial();
    }

    public boolean before(DateDay other) {
        return serial() < other.serial();
    }

    /** Grows with the day: months of 32 days are enough to order them. */
    private int serial() {
        return (year * 12 + month) * 32 + day;
    }

    /**
     * @return the day written yyyy-MM-dd
     */
    public String str() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** The start of the day in milliseconds. */
    public long timeInMillis() {
        return calendar().getTimeInMillis();
    }

    /** The day days later (earlier when negative). */
    public DateDay add(int days) {
        Calendar calendar = calendar();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return of(calendar);
    }

    public DateDay addWeek(int weeks) {
        return add(weeks * 7);
    }

    /** The same day months later (earlier when negative), or the month's last day if it is shorter. */
    public DateDay addMonth(int months) {
        Calendar calendar = calendar();
        calendar.add(Calendar.MONTH, months);
        return of(calendar);
    }

    /** The Monday of this day's week. */
    public DateDay getWeekStartDay() {
        Calendar calendar = calendar();
        return add(-((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }

    public DateDay getMonthStartDay() {
        return new DateDay(year, month, 1);
    }

    public DateDay getMonthEndDay() {
        return new DateDay(year, month, calendar().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The days from other to this day: negative when this day is earlier. */
    public int offsetDay(DateDay other) {
        return (int) Math.round((timeInMillis() - other.timeInMillis()) / 86400000.0);
    }

    /** The weeks from other's week to this day's week. */
    public int offsetWeek(DateDay other) {
        return getWeekStartDay().offsetDay(other.getWeekStartDay()) / 7;
    }

    /** The months from other's month to this day's month. */
    public int offsetMonth(DateDay other) {
        return (year * 12 + month) - (other.year * 12 + other.month);
    }

    public boolean isToday() {
        return equals(today());
    }

    public DateDay tomorrow() {
        return add(1);
    }

    public DateDay yesterday() {
        return add(-1);
    }

    /** A day equals the same day, and also its yyyy-MM-dd text. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DateDay) {
            return str().equals(((DateDay) o).str());
        }
        return o instanceof String && str().equals(o);
    }

    @Override
    public int hashCode() {
        return str().hashCode();
    }

    @Override
    public String toString() {
        return str();
    }

    /**
     * The year that the day's week (Calendar.WEEK_OF_YEAR) belongs to, which may differ from the
     * day's year at year ends.
     */
    public int weekYear() {
        Calendar calendar = calendar();
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER && week == 1) {
            return year + 1;
        } else if (month == Calendar.JANUARY && week > 50) {
            return year - 1;
        }
        return year;
    }

    /** A calendar set to the start of the day. */
    public Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    private static DateDay of(Calendar calendar) {
        return new DateDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
