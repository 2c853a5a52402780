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
     * @param date a day written yyyy-MM-dd
     * @return that day
     */
    public static DateDay from(String date) {
        String[] parts = date.split("-");
        return new DateDay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * @return the phone's day now
     */
    public static DateDay today() {
        return from(System.currentTimeMillis());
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

    /**
     * @return the day written yyyy-MM-dd
     */
    public String str() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public int year() {
        return year;
    }

    /**
     * @return a new calendar at the start of this day
     */
    public Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    /**
     * @param days days to add, negative to go back
     * @return the day that many days after this one
     */
    public DateDay add(int days) {
        Calendar calendar = calendar();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return from(calendar.getTimeInMillis());
    }

    /**
     * @return the last day of this day's month
     */
    public DateDay getMonthEndDay() {
        return new DateDay(year, month, calendar().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return whether this day comes later than other
     */
    public boolean after(DateDay other) {
        return str().compareTo(other.str()) > 0;
    }
}
