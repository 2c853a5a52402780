/*
 * Builds a year wheel and a month wheel for the user's birth year and month, preloads them from
 * UserInfoManager, and reports the chosen values through getYear and getMonth. The year wheel
 * covers the 101 years from a hundred years ago up to the current year, so item index 100 is
 * always the current year. Whenever that year is shown, the month wheel gets an adapter that stops
 * at the current month, and any other year brings back the full twelve-month adapter. setupPickers
 * must run in onCreateView before either getter is called, because both getters read the wheels it
 * creates.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.kankan.wheel.widget.OnWheelScrollListener;
import com.kankan.wheel.widget.WheelView;

import java.util.Calendar;

public class BirthdaySettingFragment extends Fragment {

    private View rootView;
    private int currentMonth;
    private WheelView monthPicker;
    private WheelView yearPicker;
    private WheelAdapter monthAdapter;
    private int minYear;

    /**
     * currentMonth keeps Calendar's zero-based month, so currentMonth + 1 is the number of months
     * reached this year; for example, it is 4 when currentMonth is 3.
     */
    private void setupPickers(){
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int realYear = Calendar.getInstance().get(Calendar.YEAR);
        minYear = realYear - 100;
        UserInfo.Birthday birthday = UserInfoManager.get().getBirthday();
        boolean hasBirthday = false;
        // A stored month other than -1 counts as a saved birthday; otherwise the wheels start on
        // default values.
        if (birthday.getMonth() != -1 && birthday.getMonth() != -1)
            hasBirthday = true;

        yearPicker = (WheelView) rootView.findViewById(R.id.person_info_year_picker);

        yearPicker.setVisibleItems(5)
                .setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                .setCenterStyle(getString(R.string.userinfo_year),
                com.normezo.watch.companion.R.color.dark_red_text, 32)
                .setViewAdapter(new WheelAdapter(getActivity(), minYear,
                        realYear, yearPicker,
                        getResources().getColor(com.normezo.watch.companion.R.color.wheel_center_color),
                        getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                        getResources().getColor(com.normezo.watch.companion.R.color.wheel_lighter_color),
                        false, 46, 8, 6, 6));
        monthPicker = (WheelView) rootView.findViewById(R.id.person_info_month_picker);
        // The full 1 to 12 adapter is kept in a field so the scroll listener can switch back to it
        // later.
        monthAdapter = new WheelAdapter(getActivity(), 1, 12, monthPicker,
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_center_color),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_lighter_color),
                false, 46, 8, 6, 6);
        // the current year only offers the months up to now
        if(hasBirthday && birthday.getYear() - minYear >= 100){
            // The stored year's wheel index is birthday.getYear() - minYear, so an index of 100 or
            // more means the current year, and the month wheel starts with only currentMonth + 1
            // items.
            WheelAdapter monthAdapterForCurrent = new WheelAdapter(getActivity(),
                    1, (currentMonth + 1), monthPicker,
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_center_color),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_lighter_color),
                    false, 46, 8, 6, 6);
            monthPicker.setVisibleItems(5)
                    .setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                    .setCenterStyle(getString(R.string.userinfo_month),
                            com.normezo.watch.companion.R.color.dark_red_text, 22)
                    .setViewAdapter(monthAdapterForCurrent);
        } else {
            monthPicker.setVisibleItems(5)
                    .setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                    .setCenterStyle(getString(R.string.userinfo_month),
                            com.normezo.watch.companion.R.color.dark_red_text, 22)
                    .setViewAdapter(monthAdapter);
        }

        if(hasBirthday){
            // Wheel indices are offsets: the year index is the year minus minYear and the month
            // index is the month minus one, the inverse of getYear and getMonth.
            yearPicker.setCurrentItem(birthday.getYear() - minYear);
            monthPicker.setCurrentItemLooped(birthday.getMonth() - 1);
        } else {
            // Without a saved birthday the year wheel starts 24 years before the current year, at
            // index 76, and the month wheel starts at index 6, which getMonth reports as 7.
            yearPicker.setCurrentItem(realYear - 24 - minYear);
            monthPicker.setCurrentItemLooped(6);
        }
        yearPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                Log.i("BirthdaySettingFragment", "onScrollingStarted " + wheel.getCurrentItem());
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.i("BirthdaySettingFragment", "onScrollingFinished " + wheel.getCurrentItem());
                // Index 100 is the current year, so the months after currentMonth are removed from
                // the month wheel.
                if(100 == wheel.getCurrentItem()){
                    Log.i("BirthdaySettingFragment", " should refresh month");
                    WheelAdapter monthAdapterForCurrent = new WheelAdapter(getActivity(), 1,
                            (currentMonth + 1), monthPicker,
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_center_color),
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_lighter_color),
                            false, 46, 8, 6, 6);
                    // The month index is clamped to the last available month: with currentMonth 3
                    // only four items exist and the wheel moves to index 3, while with
                    // currentMonth 6 or later it moves to index 6.
                    monthPicker.setCurrentItem(6 < (currentMonth + 1) ? 6 : currentMonth)
                            .setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                            .setCenterStyle(getString(R.string.userinfo_month), com.normezo.watch.companion.R.color.dark_red_text, 22)
                            .setViewAdapter(monthAdapterForCurrent);
                } else {
                    // Any other year gets the shared twelve-month adapter back instead of a newly
                    // built one.
                    monthPicker.setViewAdapter(monthAdapter);
                }

            }
        });
    }

    public int getMonth() {
        // Adds one to the zero-based wheel index, giving a month from 1 to 12.
        return monthPicker.getCurrentItem() + 1;
    }

    public int getYear() {
        // Maps the wheel index back to a year; for example, index 100 gives minYear + 100, the
        // current year.
        return yearPicker.getCurrentItem() + minYear;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo_birthday,container, false);
        setupPickers();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endPage("BirthdaySettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("BirthdaySettingFragment");
    }
}
