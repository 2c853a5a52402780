/*
 * Shows the latest sport type 1 VO2max reading (the getVo2maxRun value) above a tabbed day, week
 * and month history of it. initView builds a pager whose three pages are VO2maxChartFragment
 * instances for sport type 1 and modes 0 to 2. It also registers the result view under key 1 and
 * updates the support tips. onActivityCreated reads the latest item from VO2maxManager and shows
 * it. showVo2MaxItem sets the value and date at once, looks up the level and its bounds on an io
 * thread, and applies them on the main thread.
 */
package com.normezo.watch.companion.firstbeat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.dataflow.FirstbeatData;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.DensityUtil;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.hmwatchmanager.R;

import unnamed.Vo2MaxLevels;

public class VO2maxFragment extends BaseFirstbeatFragment {

    /**
     * Result views keyed by sport type; initView puts only key 1, and showLatestItem reads it
     * back.
     */
    private SparseArray<View> viewsByType = new SparseArray<>();

    private TextView supportTipsView;

    private void showVo2MaxItem(final VO2maxView view, final int value, String latestTime) {
        view.setVo2MaxValue(value);
        // The item's date string is parsed by DateDay and shown in MM-dd form.
        view.setUpdateTime(TimeUtil.formatDateTime(DateDay.from(latestTime).timeInMillis(), "MM-dd"));
        // The level lookup runs on the io scheduler, and only the view updates are posted back to
        // the main thread, where they are skipped once the fragment has left its activity.
        Rx.io(new Runnable() {
            @Override
            public void run() {
                final int level = Vo2MaxLevels.levelOf(value);
                final int[] bounds = Vo2MaxLevels.levelBounds();
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the lookup ran, and
                        // getResources and getString need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        String[] statusArray = getResources().getStringArray(R.array.vo2_max_level_status);
                        if (level < 1 || level > 7 || value < 0) {
                            view.setVo2MaxLevel(getString(com.normezo.watch.companion.R.string.empty_value));
                        } else {
                            view.setVo2MaxLevel(statusArray[level - 1]);
                        }
                        // The dial percent is the value's position between the two bounds; for
                        // example, bounds 30 and 60 with value 45 give 0.5. A null array or equal
                        // bounds skip it, since a zero width would give an infinite or NaN
                        // percent.
                        if (bounds != null && (bounds[1] - bounds[0]) != 0) {
                            float percent = (float) (value - bounds[0]) / (bounds[1] - bounds[0]);
                            view.setPercent(percent);
                        }
                    }
                });
            }
        }).safeSubscribe();
    }

    private void showLatestItem(VO2maxDataItem vo2maxDataItem) {
        if (vo2maxDataItem == null) {
            return;
        }
        // A run value of -1 is skipped; any other value updates the view stored under key 1.
        if (vo2maxDataItem.getVo2maxRun() != -1) {
            showVo2MaxItem((VO2maxView) viewsByType.get(1), (int) NumberFormatter.format(vo2maxDataItem.getVo2maxRun(), 0, new int[]{4}), vo2maxDataItem.getDate());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_vo2max;
    }

    @Override
    protected void initView(View rootView) {
        supportTipsView = (TextView) rootView.findViewById(R.id.support_tips);
        VO2maxView vo2maxViewRun = (VO2maxView) rootView.findViewById(R.id.view_run_vo2max);
        final NoScrollViewPager viewPager = (NoScrollViewPager) rootView.findViewById(com.normezo.watch.companion.R.id.view_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        final String[] titles = new String[]{
                getString(R.string.mode_day),
                getString(R.string.mode_week),
                getString(R.string.mode_month)};
        // Each page gets its own new VO2maxChartFragment: positions 0, 1 and 2 map to modes 0, 1
        // and 2, all for sport type 1.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {


            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                VO2maxChartFragment vo2maxChartFragment = new VO2maxChartFragment();
                Bundle args = new Bundle();
                args.putInt("sport_type", 1);
                switch (position + 1) {
                    case 1:
                        args.putInt("mode", 0);
                        break;
                    case 2:
                        args.putInt("mode", 1);
                        break;
                    case 3:
                        args.putInt("mode", 2);
                        break;
                    default:
                        break;
                }
                vo2maxChartFragment.setArguments(args);
                return vo2maxChartFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabStrip.setViewPager(viewPager);
        viewPager.setPagingEnabled(false);
        // An offscreen limit equal to the page count keeps all three chart pages alive once they
        // are created.
        viewPager.setOffscreenPageLimit(titles.length);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, (int) DensityUtil.dpToPx(getContext(), 10));
        viewsByType.put(1, vo2maxViewRun);
        updateTips();
    }

    @Override
    public boolean isExistData() {
        // Data presence is checked for sport type 1 only, the same type the result view and the
        // chart pages use.
        return FirstbeatData.existVO2MaxData(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the newest item held by VO2maxManager; a null item leaves the view unchanged.
        showLatestItem(VO2maxManager.getManager().getLatest());
    }

    @Override
    public void updateTips() {
        // Acts only when mBindedEverest is false: without data the support tips are made visible,
        // otherwise showUpdateToast is called.
        if (!mBindedEverest) {
            if (!mExistData) {
                supportTipsView.setVisibility(View.VISIBLE);
            } else {
                showUpdateToast();
            }
        }
    }
}
