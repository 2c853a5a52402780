/*
 * Calendar widget combining a month title and a pager of month grids, all configured through the
 * DateManager singleton. The configuring constructor must store the dates in DateManager before
 * inflating the layout, because the pager reads the page count and selected day when it is
 * created. On each month change the title is updated. The marked dates for that month are then
 * loaded off the main thread, stored in DateManager and redrawn on the current page.
 */
package com.normezo.watch.companion.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.TimeUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CalendarView extends LinearLayout implements DateManager.onMonthChangeLister {
    private DateManager dateManager = DateManager.get();

    private TextView titleView;
    private CalendarViewPager viewPager;

    private onLoadMarkListener loadMarkListener;

    /**
     * This and the three-argument constructor only build an empty layout; the view is populated
     * only through the constructor that takes dates.
     */
    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarView(Context context, DateDay startDate, DateDay stopDate, DateDay currentSelectDate, String maskColor) {
        this(context, null);
        setupDates(startDate, stopDate, currentSelectDate, maskColor);
        inflateLayout();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_calendar_title);
        viewPager = (CalendarViewPager) findViewById(R.id.view_pager);

        CalendarDate date = DateManager.get().getCurrentSelectDay();
        titleView.setText(TimeUtil.formatDateTime(date.millis(), "yyyy-MM"));
    }

    private void setupDates(DateDay startDate, DateDay stopDate, DateDay currentSelectDate, String maskColor) {
        // Resets the shared DateManager before storing this calendar's settings. The page count
        // covers the months from start to stop inclusive, hence the + 1.
        DateManager.get().reset();
        dateManager.setStartDate(CalendarUtil.dateDayToDate(startDate));
        dateManager.setStopDate(CalendarUtil.dateDayToDate(stopDate));
        dateManager.setPageCount(stopDate.offsetMonth(startDate) + 1);
        dateManager.setCurrentSelectDate(CalendarUtil.dateDayToDate(currentSelectDate));
        dateManager.setMaskColor(maskColor);
        dateManager.setMonthChangeLister(this);
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_calendar, this, true);
    }

    public void loadMasks(final String month) {
        Rx.io(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) {
                // Runs through Rx.io on a background thread. The load listener must be set before
                // any month change. A null list emits nothing, so the previous masks stay in
                // place.
                List<String> list = loadMarkListener.loadMark(month);
                if (list != null) {
                    e.onNext(list);
                }
            }
        }).safeSubscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                // Only the page the pager currently shows is refreshed here.
                DateManager.get().setMonthMasks(list);
                ((CalendarViewPageAdapter) viewPager.getAdapter()).refresh(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onMonthChange(String monthStr) {
        if (titleView != null) {
            titleView.setText(TimeUtil.formatDateTime(DateDay.from(monthStr).timeInMillis(), "yyyy-MM"));
        }
        loadMasks(monthStr);
    }

    public void setLoadMarkListener(onLoadMarkListener loadMarkListener) {
        this.loadMarkListener = loadMarkListener;
    }

    public void setOnDayChangeListener(DateManager.onDayChangeLister lister) {
        DateManager.get().setDayChangeLister(lister);
    }

    public interface onLoadMarkListener {
        List<String> loadMark(String month);
    }
}
