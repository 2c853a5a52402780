/*
 * Supplies one CalendarRecyclerView per month page and keeps live pages by position so a single
 * page can be redrawn.
 */
package com.normezo.watch.companion.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.util.DateDay;

import java.util.HashMap;

public class CalendarViewPageAdapter extends PagerAdapter {
    private int pageCount;
    private Context context;

    /**
     * Filled in instantiateItem and emptied in destroyItem, so refresh only reaches pages the
     * pager currently holds.
     */
    private HashMap<Integer, CalendarRecyclerView> views = new HashMap<>();

    public CalendarViewPageAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position p shows today's month plus p - pageCount + 1 months, so the last page is the
        // current month. With 12 pages, page 0 is eleven months earlier.
        DateDay firstDayOfMonth = DateDay.today().addMonth(position - pageCount + 1);
        CalendarDate firstDate = new CalendarDate(firstDayOfMonth.year(), firstDayOfMonth.month(), firstDayOfMonth.day());

        CalendarRecyclerView calendarRecyclerView = new CalendarRecyclerView(context, CalendarUtil.generateDayData(firstDate));
        container.addView(calendarRecyclerView);
        views.put(position, calendarRecyclerView);
        return calendarRecyclerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Does nothing for a position the pager has not created or has already destroyed.
     */
    public void refresh(int position) {
        CalendarRecyclerView view = views.get(position);
        if (view != null) {
            view.getAdapter().notifyDataSetChanged();
        }
    }
}
