/*
 * Picks a birth year and month on two wheels for profile setup. The values are saved to
 * UserInfoManager and its temporary copy, and then the height step opens. The year wheel starts
 * 100 years back, so index 100 is the current year. When that year is chosen, the month wheel is
 * swapped for one that ends at the current month; otherwise it uses the full 1 to 12 adapter.
 * Start positions come from the stored temporary birthday when its month is set, or from fixed
 * defaults.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.kankan.wheel.widget.OnWheelScrollListener;
import com.kankan.wheel.widget.WheelView;

import java.util.Calendar;

public class InitUserInfoBirthdayActivity extends Activity {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private View nextButton;

    /**
     * Zero-based Calendar month, for example 3 for April. currentMonth + 1 is the last month that
     * can be chosen in the current year.
     */
    private int currentMonth;
    private int minYear;

    /**
     * Full twelve-month adapter, kept so the scroll listener can restore it after the shortened
     * one was shown.
     */
    private WheelAdapter monthAdapter;

    /**
     * Wheel index 0 is January, so adding 1 yields a month from 1 to 12.
     */
    public int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    /**
     * Index plus minYear: index 0 is 100 years ago and index 100 is the current year.
     */
    public int getYear() {
        return yearWheel.getCurrentItem() + minYear;
    }

    private void setupWheels() {
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        minYear = currentYear - 100;

        UserInfo.Birthday birthday = UserInfoManager.getTempInfo().getBirthday();
        boolean needSetBirthday = birthday.getMonth() != -1 && birthday.getMonth() != -1;

        yearWheel = (WheelView) findViewById(R.id.year_wheel);

        WheelAdapter yearAdapter = new WheelAdapter(this, minYear, currentYear+0, yearWheel,
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false, 64, 15, 14, 13);
        yearAdapter.setUIStyle("normal");
        yearWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent).setCenterStyle(getString(R.string.userinfo_year), com.normezo.watch.companion.R.color.dark_red_text, 56).setViewAdapter(yearAdapter);

        monthWheel = (WheelView) findViewById(R.id.month_wheel);

        monthAdapter = new WheelAdapter(this, 1, 12, monthWheel,
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false, 64, 15, 14, 13);
        monthAdapter.setUIStyle("normal");
        // A stored birthday whose year is 100 or more past minYear falls in the current year. It
        // starts with the shortened month wheel so that later months cannot be picked.
        if (needSetBirthday && birthday.getYear() - minYear >= 100) {
            WheelAdapter currentMonthAdapter = new WheelAdapter(this, 1, (currentMonth + 1), monthWheel,
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false, 64, 15, 14, 13);
            currentMonthAdapter.setUIStyle("normal");
            monthWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent).setCenterStyle(getString(R.string.userinfo_month), com.normezo.watch.companion.R.color.dark_red_text, 32).setViewAdapter(currentMonthAdapter);
        } else {
            monthWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent).setCenterStyle(getString(R.string.userinfo_month), com.normezo.watch.companion.R.color.dark_red_text, 32).setViewAdapter(monthAdapter);

        }
        // Stored values become wheel indexes, for example month 5 becomes index 4 and the year
        // becomes its offset from minYear.
        if (needSetBirthday) {
            yearWheel.setCurrentItem(birthday.getYear() - minYear);
            monthWheel.setCurrentItemLooped(birthday.getMonth() - 1);
        } else {
            // The default is 24 years back (index 76) and month index 6, which getMonth reads as
            // 7.
            yearWheel.setCurrentItem(currentYear - 24 - minYear);
            monthWheel.setCurrentItemLooped(6);
        }

        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Index 100 is the current year, so the month wheel is rebuilt up to the current
                // month and its selection is capped. With currentMonth 3 it selects index 3 (month
                // 4). With currentMonth 9 the condition fails and it selects index 6 (month 7).
                if (100 == wheel.getCurrentItem()) {
                    WheelAdapter currentMonthAdapter = new WheelAdapter(InitUserInfoBirthdayActivity.this, 1, (currentMonth + 1), monthWheel,
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                            getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false, 64, 15, 14, 13);
                    currentMonthAdapter.setUIStyle("normal");
                    monthWheel.setCurrentItem(currentMonth + 1 <= 6? currentMonth: 6)
                            .setCenterStyle(getString(R.string.userinfo_month), com.normezo.watch.companion.R.color.dark_red_text, 32)
                            .setViewAdapter(currentMonthAdapter);
                } else {
                    // Any other year gets back the full twelve-month adapter made in setupWheels.
                    monthWheel.setViewAdapter(monthAdapter);
                }
            }
        });

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Birthday built from the wheel values goes to both the manager and the
                // temporary copy, so the earlier steps and the next screen see the same data.
                UserInfo.Birthday birthday = new UserInfo.Birthday();
                birthday.setYear(getYear());
                birthday.setMonth(getMonth());
                UserInfoManager.get().setBirthday(birthday);
                UserInfoManager.getTempInfo().setBirthday(birthday);

                Intent intent = new Intent(InitUserInfoBirthdayActivity.this, InitUserInfoHeightActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_userinfo_birthday);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        findViewById(com.normezo.watch.companion.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupWheels();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions open on resume and close on pause, so they cover only the time the
        // screen is in front.
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }
}
