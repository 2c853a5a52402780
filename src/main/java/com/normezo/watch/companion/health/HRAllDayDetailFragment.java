/*
 * Shows one day's all-day heart rate detail below the charts that the base detail fragment
 * manages. A sliding panel holds a list whose header summarises the day and whose rows come from
 * HeartRateProgressAdapter. initCustomViews builds the header, panel, list and click handlers.
 * Each panel slide records the offset and a cached travel distance, then shrinks the current, left
 * and right charts through onPanelSlide. updateDataInfoView feeds the cached detail for the shown
 * day into the header and adapter, then reapplies the last panel position so the charts match it.
 */
package com.normezo.watch.companion.health;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.health.adapter.HeartRateProgressAdapter;
import com.normezo.watch.companion.health.view.HealthHRAllDayInfoView;
import com.normezo.watch.companion.ui.view.slidinguppanel.SlidingUpPanelLayout;
import com.normezo.watch.companion.util.Util;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

public class HRAllDayDetailFragment extends BaseDetailFragment {

    private SlidingUpPanelLayout slidingPanel;

    private RecyclerView recyclerView;

    private HeartRateProgressAdapter adapter;

    /**
     * Returns the same mode value that the landscape activity passes to its chart fragment.
     */
    @Override
    protected int getType() {
        return 4096;
    }

    @Override
    protected void initCustomViews(View rootView) {
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_panel);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the header is handed to the adapter below rather than
        // attached here. If the layout root is not a HealthHRAllDayInfoView, the chart icon and
        // the info click are never set up.
        mDataInfoView = inflater.inflate(R.layout.health_hr_all_day_info_header, null);
        if (mDataInfoView instanceof HealthHRAllDayInfoView) {
            ((HealthHRAllDayInfoView) mDataInfoView).updateChartIcon(true);
            ((HealthHRAllDayInfoView) mDataInfoView).setInfoClickListener(new HealthHRAllDayInfoView.InfoClickListener() {
                @Override
                public void clickInfo(int type) {
                    Context context = getActivity();
                    context.startActivity(new Intent(context, HRStatisticActivity.class));
                }
            });
        }

        Resources res = getResources();
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenHeight = size.y;
        int statusBarHeight = Util.getStatusBarHeight(getActivity());
        int offset = res.getDimensionPixelSize(R.dimen.hr_sliding_panel_height_offset);
        // The collapsed panel height is the screen height minus the status bar and a dimension
        // offset, e.g. 1920 - 72 - 600 = 1248 px, so the list starts that far down and can slide
        // up over the charts.
        slidingPanel.setPanelHeight(screenHeight - statusBarHeight - offset);
        // A fully transparent fade colour leaves the content under the panel undimmed while it
        // slides.
        slidingPanel.setCoveredFadeColor(0x00000000);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                mPanelOffset = slideOffset;
                // -1 marks the travel distance as not yet measured. It is computed once, on the
                // first slide, when layout sizes are known: layout height minus panel height minus
                // the list's top margin, e.g. 2000 - 1248 - 40 = 712.
                if (mPanelTransition == -1) {
                    mPanelTransition = slidingPanel.getHeight() - slidingPanel.getPanelHeight()
                            - ((SlidingUpPanelLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin;
                }
                HRAllDayDetailFragment.this.onPanelSlide(mPanelOffset, mPanelTransition);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {

            }
        });

        View landscapeImage = rootView.findViewById(R.id.landscape_image);
        landscapeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                Intent intent = new Intent(context, HRAllDayDetailLandscapeActivity.class);
                // The shown day goes as the "date" extra, which the landscape activity parses back
                // with DateDay.from.
                intent.putExtra("date", mCurrentDay.str());
                context.startActivity(intent);
            }
        });

        adapter = new HeartRateProgressAdapter(getContext());
        adapter.setHeaderView(mDataInfoView);
        View footerView = inflater.inflate(R.layout.health_hr_all_day_info_footer, null);
        adapter.setFooterView(footerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scales the current chart, then the left one, then the right one. Each step returns as soon
     * as a fragment is missing, so the right chart is scaled only when both the current and left
     * ones exist.
     */
    protected void onPanelSlide(float slideOffset, int slideTransition) {
        HealthChartFragment chartFragment = getCurrentChartFragment();
        if (chartFragment == null) {
            return;
        }

        chartFragment.setChartScaleY(slideOffset, slideTransition);

        HealthChartFragment leftChartFragment = getCurrentLeftChartFragment();
        if (leftChartFragment == null) {
            return;
        }

        leftChartFragment.setChartScaleY(slideOffset, slideTransition);

        HealthChartFragment rightChartFragment = getCurrentRightChartFragment();
        if (rightChartFragment == null) {
            return;
        }

        rightChartFragment.setChartScaleY(slideOffset, slideTransition);
    }

    @Override
    protected int rootLayout() {
        return R.layout.fragment_health_hr_all_day_detail;
    }

    @Override
    protected void updateDataInfoView(String day) {
        if (!isAdded()) {
            return;
        }

        // Data arriving for any day other than the one now shown is dropped, so it cannot
        // overwrite the visible day.
        if (!mCurrentDay.equals(day)) {
            return;
        }

        HeartRateDetailsInfo details = HealthData.getCachedAllDayHRDetail(day);
        if (mDataInfoView instanceof HealthHRAllDayInfoView) {
            ((HealthHRAllDayInfoView) mDataInfoView).update(details);
        }
        if (adapter != null) {
            adapter.update(details);
        }

        // Reapplying the stored offset and distance gives the charts for the newly loaded day the
        // same vertical scale as the current panel position.
        onPanelSlide(mPanelOffset, mPanelTransition);
    }
}
