package com.normezo.watch.companion.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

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
     * @return that day
     */
    public static DateDay from(String date) {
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

    /** The start of the day, in milliseconds. */
    public long timeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * @return the day months later (earlier when negative); a day past the month's end becomes its
     * last day, e.g. 2024-03-31 plus -1 gives 2024-02-29
     */
    public DateDay addMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis());
        calendar.add(Calendar.MONTH, months);
        return from(calendar.getTimeInMillis());
    }

    /**
     * @return the months from other's month to this one, e.g. 2024-03-31 against 2024-01-01 gives 2
     */
    public int offsetMonth(DateDay other) {
        return (year - other.year) * 12 + month - other.month;
    }

    /** This day at its start, in the phone's time zone. */
    public Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis());
        return calendar;
    }

    /** The day days later (earlier when negative). */
    public DateDay add(int days) {
        Calendar calendar = calendar();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return from(calendar.getTimeInMillis());
    }

    public DateDay addWeek(int weeks) {
        return add(weeks * 7);
    }

    public DateDay tomorrow() {
        return add(1);
    }

    public DateDay yesterday() {
        return add(-1);
    }

    /** The last day of this day's month. */
    public DateDay getMonthEndDay() {
        Calendar calendar = calendar();
        return new DateDay(year, month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The days from other to this one, e.g. 2024-03-02 against 2024-02-28 gives 3. */
    public int offsetDay(DateDay other) {
        return (int) (epochDay() - other.epochDay());
    }

    /** The weeks (of the phone's first day of week) from other's week to this day's. */
    public int offsetWeek(DateDay other) {
        return (int) ((weekStartEpochDay() - other.weekStartEpochDay()) / 7);
    }

    private long epochDay() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / 86400000L;
    }

    private long weekStartEpochDay() {
        int back = (calendar().get(Calendar.DAY_OF_WEEK) - Calendar.getInstance().getFirstDayOfWeek() + 7) % 7;
        return epochDay() - back;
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

    /** A day equals the same day, and also its yyyy-MM-dd text. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DateDay) {
            return serial() == ((DateDay) o).serial();
        }
        return o instanceof String && str().equals(o);
    }

    @Override
    public int hashCode() {
        return serial();
    }

    /** The day written yyyy-MM-dd, as str(). */
    @Override
    public String toString() {
        return str();
    }
}
