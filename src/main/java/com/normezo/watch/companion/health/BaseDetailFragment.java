package com.normezo.watch.companion.health;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.calendar.CalendarView;
import com.normezo.watch.companion.calendar.DateManager;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.hmwatchmanager.R;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * A health detail page: a pager of day charts (HealthChartFragment in the mode of getType(), ten
 * minutes a slot) from the first stored day to today, opening on today. Swiping moves a day back
 * or forward and the calendar button picks a day (the days with data marked). The subclass shows
 * the day's figures in updateDataInfoView when the day's chart has loaded or the day changes.
 */
public abstract class BaseDetailFragment extends Fragment {
    /** The day shown. */
    protected DateDay mCurrentDay = DateDay.today();
    /** The day's figures, made by initCustomViews. */
    protected View mDataInfoView;
    /** The sliding panel's offset (0 collapsed, 1 expanded) and its travel in pixels (-1: not measured). */
    protected float mPanelOffset;
    protected int mPanelTransition = -1;

    private DateDay mStartDay;
    private DateDay mStopDay;
    private ViewPager mViewPager;
    private final SparseArray<HealthChartFragment> mChartFragments = new SparseArray<>();

    protected abstract int rootLayout();

    /** 1 steps, 16 sleep, 4096 all-day heart rate. */
    protected abstract int getType();

    /** Shows the figures of date (yyyy-MM-dd). */
    protected abstract void updateDataInfoView(String date);

    /** Finds the subclass' views in the root view and makes mDataInfoView. */
    protected abstract void initCustomViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(rootLayout(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mStartDay = DateDay.from(HealthData.getStartDay());
        mStopDay = DateDay.from(HealthData.getStopDay());
        if (mCurrentDay.after(mStopDay)) {
            mCurrentDay = mStopDay;
        }
        initCustomViews(view);

        mViewPager = (ViewPager) view.findViewById(R.id.chart_pager);
        mViewPager.setAdapter(new DayChartAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(mCurrentDay.offsetDay(mStartDay), false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentDay = mStartDay.add(position);
                updateDataInfoView(mCurrentDay.str());
            }
        });
        view.findViewById(R.id.calendar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDay();
            }
        });
    }

    /** The calendar of the stored days in a dialog; the day picked is shown. */
    private void pickDay() {
        final Dialog dialog = new Dialog(getActivity());
        final CalendarView calendarView = new CalendarView(getActivity(), mStartDay, mStopDay, mCurrentDay,
                getType() == 16 ? "#7B8CFF" : "#FF9C2B");
        calendarView.setLoadMarkListener(new CalendarView.onLoadMarkListener() {
            @Override
            public List<String> loadMark(String month) {
                DateDay day = DateDay.from(month);
                return HealthData.getCalendarMarkDates(day.getMonthStartDay(), day.getMonthEndDay(), getType());
            }
        });
        calendarView.setOnDayChangeListener(new DateManager.onDayChangeLister() {
            @Override
            public void onDayChange(String day) {
                dialog.dismiss();
                DateDay picked = DateDay.from(day);
                if (!picked.before(mStartDay) && !picked.after(mStopDay)) {
                    mViewPager.setCurrentItem(picked.offsetDay(mStartDay), false);
                }
            }
        });
        dialog.setContentView(calendarView);
        dialog.show();
        calendarView.loadMasks(mCurrentDay.str());
    }

    private HealthChartFragment chartFragment(int offset) {
        return mViewPager == null ? null : mChartFragments.get(mViewPager.getCurrentItem() + offset);
    }

    /** The chart of the day shown, null while it is not made. */
    protected HealthChartFragment getCurrentChartFragment() {
        return chartFragment(0);
    }

    /** The chart of the day before the day shown, null while it is not made. */
    protected HealthChartFragment getCurrentLeftChartFragment() {
        return chartFragment(-1);
    }

    /** The chart of the day after the day shown, null while it is not made. */
    protected HealthChartFragment getCurrentRightChartFragment() {
        return chartFragment(1);
    }

    /** A day's chart at each page: the first stored day at 0, today last. */
    private class DayChartAdapter extends FragmentStatePagerAdapter {

        DayChartAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mStopDay.offsetDay(mStartDay) + 1;
        }

        @Override
        public Fragment getItem(int position) {
            HealthChartFragment fragment = new HealthChartFragment();
            Bundle args = new Bundle();
            args.putInt("mode", getType());
            args.putInt("span", 10);
            args.putString("date", mStartDay.add(position).str());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HealthChartFragment fragment = (HealthChartFragment) super.instantiateItem(container, position);
            fragment.setOnDataLoadCallback(new Consumer<String>() {
                @Override
                public void accept(String date) {
                    updateDataInfoView(date);
                }
            });
            mChartFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mChartFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
