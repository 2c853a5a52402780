/*
 * Pager over month grids. Its page count and starting page come from DateManager when the view is
 * constructed, so DateManager must be set up before inflation. Page selections are turned back
 * into month strings and sent to DateManager, where CalendarView registered itself as the
 * month-change listener.
 */
package com.normezo.watch.companion.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.normezo.watch.companion.util.DateDay;

public class CalendarViewPager extends ViewPager {
    private int pageCount;

    public CalendarViewPager(Context context) {
        this(context, null);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    private void initPager(Context context) {
        pageCount = DateManager.get().getPageCount();
        CalendarDate initDate = DateManager.get().getCurrentSelectDay();

        CalendarViewPageAdapter adapter = new CalendarViewPageAdapter(context, pageCount);
        setAdapter(adapter);
        int diffMonth = DateDay.from(initDate.millis()).offsetMonth(DateDay.today());
        // The last page is the current month, so the selected day's month offset from today is
        // added to pageCount - 1.
        setCurrentItem(pageCount - 1 + diffMonth);

        // Added after setCurrentItem, so the initial page is not reported through this listener.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DateDay selectDay = DateDay.today().addMonth(position - pageCount + 1);
                DateManager.get().onMonthChange(selectDay.str());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
