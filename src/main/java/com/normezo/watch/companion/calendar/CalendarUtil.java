/*
 * Date helpers that turn a DateDay into a CalendarDate and build one month of cells for the
 * Monday-first, seven-column calendar grid.
 */
package com.normezo.watch.companion.calendar;

import com.normezo.watch.companion.util.DateDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarUtil {

    public static CalendarDate dateDayToDate(DateDay date) {
        return new CalendarDate(date.year(), date.month(), date.day());
    }

    // 产生一个月的日历日期模型, 月初之前的空位用空日期填充
    public static List<CalendarDate> generateDayData(CalendarDate date) {
        List<CalendarDate> items = new ArrayList<>();
        int year = date.getYear();
        int month = date.getMonth();

        CalendarDate start = new CalendarDate(year, month, 1);
        // One blank cell per weekday before the 1st. For example, a month starting on Wednesday
        // has week index 3, giving 2 blanks.
        int preMonthDays = getWeekIndex(start) - 1;
        int currentMonthDays = getDaysOfMonth(start);

        for (int i = 1; i <= preMonthDays; i++) {
            items.add(new CalendarDate());
        }
        for (int i = 0; i < currentMonthDays; i++) {
            items.add(new CalendarDate(start.getYear(), start.getMonth(), start.getDay() + i));
        }
        return items;
    }

    // 返回当月的天数
    public static int getDaysOfMonth(CalendarDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        // getActualMaximum respects month length and leap years, so a leap-year February gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 返回星期序号, 周一为1, 周日为7
    public static int getWeekIndex(CalendarDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Subtracting 1 makes Monday 1 and Sunday 0,
        // and 0 is then mapped to 7.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            return 7;
        } else {
            return week;
        }
    }
}
