/*
 * Shows tabbed pages for one health metric, chosen by the "mode" intent extra: a detail page plus
 * day, week and month statistic pages for steps and sleep, or a detail page plus a day page for
 * heart rate. onCreate reads mode before initViews, so the action bar title, the tab titles and
 * every fragment class follow it. On destroy, a summary-cache cleanup is scheduled through Rx.io.
 */
package com.normezo.watch.companion.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;

public class HealthDataActivity extends FragmentActivity {

    // 1 = steps, 16 = sleep, 4096 = all-day heart rate
    private int mode = 1;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ModePagerAdapter adapter;

    private void initViews() {
        ActionbarLayout actionBarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionBarLayout.setTitleText(getModeTitle());
        actionBarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(com.normezo.watch.companion.R.id.view_pager);
        // A limit of 3 with at most four pages keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        adapter = new ModePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * A mode with no case gives an empty title.
     */
    private String getModeTitle() {
        String title = "";
        switch (mode) {
            case 1:
                title = getString(R.string.step_info);
                break;
            case 16:
                title = getString(R.string.sleep);
                break;
            case 4096:
                title = getString(R.string.all_day_heartrate);
                break;
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_data);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to steps. It must be read before initViews, because the adapter builds its
            // titles from mode when it is constructed.
            mode = intent.getIntExtra("mode", 1);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The cleanup is scheduled before super.onDestroy and is not awaited.
        Rx.io(new Runnable() {
            @Override
            public void run() {
                HealthData.removeUnnecessarySummaryCache();
            }
        }).safeSubscribe();
        super.onDestroy();
    }

    class ModePagerAdapter extends FragmentPagerAdapter {

        /**
         * Built once from mode; the length sets the page count: 4 for steps and sleep, 2 for heart
         * rate.
         */
        private String[] titles = createTitles();

        public ModePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Detail fragments get no arguments, unlike the statistic fragments.
         */
        private Fragment createDetailFragment() {
            Fragment fragment = null;
            switch (mode) {
                case 1:
                    fragment = new StepDetailFragment();
                    break;
                case 16:
                    fragment = new SleepDetailFragment();
                    break;
                case 4096:
                    fragment = new HRAllDayDetailFragment();
                    break;
            }
            return fragment;
        }

        /**
         * The parameter is the statistic period stored under "mode", while the fragment class
         * follows the activity's mode. For example, position 2 in sleep mode gives a
         * SleepStatisticFragment with "mode" 1.
         */
        private Fragment createStatisticFragment(int mode) {
            Fragment fragment = null;
            switch (HealthDataActivity.this.mode) {
                case 1:
                    fragment = new StepStatisticFragment();
                    break;

                case 16:
                    fragment = new SleepStatisticFragment();

                    break;

                case 4096:
                    fragment = new HRAllDayStatisticFragment();
                    break;
            }

            Bundle args = new Bundle();
            args.putInt("mode", mode);
            fragment.setArguments(args);

            return fragment;
        }

        private String[] createTitles() {
            String[] titles = null;
            switch (mode) {
                case 1:
                case 16:
                    titles = new String[]{getString(R.string.mode_detail), getString(R.string.mode_day), getString(R.string.mode_week), getString(R.string.mode_month)};
                    break;

                case 4096:
                    titles = new String[]{getString(R.string.mode_detail), getString(R.string.mode_day)};
                    break;
            }
            return titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Heart rate requests only positions 0 and 1, since getCount returns 2.
            Fragment fragment = null;
            // statistic modes: 0 = day, 1 = week, 2 = month
            switch (position) {
                case 0:
                    fragment = createDetailFragment();
                    break;
                case 1:
                    fragment = createStatisticFragment(0);
                    break;
                case 2:
                    fragment = createStatisticFragment(1);
                    break;
                case 3:
                    fragment = createStatisticFragment(2);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions come from the titles array, so they stay within its length.
            return titles[position];
        }
    }
}
