/*
 * Shows one month of CalendarDate cells as a seven-column grid and forwards taps on selectable
 * days to the DateManager day-change listener. Only the constructor taking a list attaches an
 * adapter; the others just set up the grid.
 */
package com.normezo.watch.companion.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.normezo.watch.companion.util.DateDay;

import java.util.List;

/**
 * 用来展示日历月表的RecyclerView
 */
public class CalendarRecyclerView extends RecyclerView {
    private CalendarAdapter adapter;

    public CalendarRecyclerView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CalendarRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nested scrolling is off so the grid does not scroll on its own inside a pager page. Seven
     * spans give one row per week, Monday first, as laid out by CalendarUtil.
     */
    public CalendarRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(false);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
    }

    public CalendarRecyclerView(Context context, List<CalendarDate> items) {
        this(context, null, 0);
        bindData(items);
    }

    private void bindData(List<CalendarDate> items) {
        adapter = new CalendarAdapter();
        adapter.setNewData(items);
        setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on blank day-0 cells and on days outside the DateManager start-to-stop
                // range are dropped. The range check is the same DateDay comparison the adapter
                // uses for greying.
                CalendarDate date = ((CalendarDate) adapter.getData().get(position));
                if (date.getDay() == 0) return;
                if (DateDay.from(date.millis()).after(DateDay.from(DateManager.get().getStopDate().millis()))
                        || DateDay.from(date.millis()).before(DateDay.from(DateManager.get().getStartDate().millis()))) {
                    return;
                }
                // Passes the tapped day as a yyyy-MM-dd string; a day-change listener must be set
                // through CalendarView beforehand.
                DateManager.get().getDayChangeLister().onDayChange(date.date());
            }
        });
    }
}
