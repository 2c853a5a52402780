/*
 * Builds the step detail screen: a sliding-up panel holds a RecyclerView, and chart fragments
 * beneath it rescale as the panel moves. The list's header is the day's summary view and its rows
 * are that day's activity records. initCustomViews inflates the header, sizes the panel and
 * registers the slide listener, then showCalendar wires up the adapter. Later, updateDataInfoView
 * fills the header from HealthData.requestSummary and the rows from the cached day detail, then
 * replays the last panel offset so the charts match. The slide listener and both update paths
 * share the panel offset and transition fields from the base class.
 */
package com.normezo.watch.companion.health;

import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.health.adapter.StepDetailActivityAdapter;
import com.normezo.watch.companion.health.view.IHealthDataInfo;
import com.normezo.watch.companion.ui.view.slidinguppanel.SlidingUpPanelLayout;
import com.normezo.watch.companion.util.Util;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.dataflow.model.health.process.DaySportData;
import com.normezo.watch.dataflow.model.health.process.StepsInfo;

public class StepDetailFragment extends BaseDetailFragment {

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerView recyclerView;
    private StepDetailActivityAdapter adapter;

    @Override
    protected int rootLayout() {
        return com.normezo.watch.hmwatchmanager.R.layout.fragment_health_step_detail;
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    protected void updateDataInfoView(String date) {
        // A result that arrives while the fragment is detached, or for a date other than the one
        // on screen, is dropped so it cannot overwrite the visible day.
        if(!isAdded() || !mCurrentDay.equals(date)) {
            return;
        }

        HealthSummaryItem summary = HealthData.requestSummary(date);

        if(mDataInfoView instanceof IHealthDataInfo) {
            ((IHealthDataInfo) mDataInfoView).update(summary);
        }

        // Only cached detail is read here; with no cached detail or no steps info, the list is
        // cleared and only the header remains.
        DaySportData daySportData = HealthData.getCachedDetail(date);
        if(daySportData != null) {
            StepsInfo stepsInfo = daySportData.getStepsInfo();
            if(stepsInfo != null) {
                adapter.setDataList(stepsInfo.getActiveList());
            } else {
                adapter.setDataList(null);
            }
        } else {
            adapter.setDataList(null);
        }
        // setDataList does not notify on its own, so this refresh is needed for the new rows to
        // appear.
        adapter.notifyDataSetChanged();

        // Reapplies the stored offset and transition so chart fragments shown for the new date
        // take the same vertical scale as the panel's current position.
        onPanelSlide(mPanelOffset, mPanelTransition);
    }

    @Override
    protected void initCustomViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(com.normezo.watch.hmwatchmanager.R.id.recycle_view);

        // Inflated without a parent because showCalendar hands it to the adapter as the list
        // header; it must exist before showCalendar runs.
        mDataInfoView = LayoutInflater.from(getContext())
                .inflate(com.normezo.watch.hmwatchmanager.R.layout.health_step_detail_info, null);

        slidingPanel = (SlidingUpPanelLayout) view.findViewById(com.normezo.watch.hmwatchmanager.R.id.sliding_panel);

        Resources res = getResources();
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        int sh = size.y;
        int th = Util.getStatusBarHeight(getActivity());
        int bh = res.getDimensionPixelSize(com.normezo.watch.hmwatchmanager.R.dimen.sliding_panel_height_offset);

        // The collapsed panel height fills the screen minus the status bar and a fixed offset;
        // e.g. 1920 − 72 − 400 gives 1448 px.
        slidingPanel.setPanelHeight(sh - th - bh);
        slidingPanel.setCoveredFadeColor(0);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                mPanelOffset = slideOffset;
                // The transition distance is computed once, on the first slide, when the layout
                // has real sizes: the panel layout's height minus the collapsed panel height minus
                // the list's top margin.
                if(mPanelTransition == -1) {
                    mPanelTransition = slidingPanel.getHeight() - slidingPanel.getPanelHeight()
                            - ((SlidingUpPanelLayout.LayoutParams)recyclerView.getLayoutParams()).topMargin;
                }
                StepDetailFragment.this.onPanelSlide(mPanelOffset, mPanelTransition);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {

            }
        });

        // Runs last so that recyclerView and mDataInfoView are both already set.
        showCalendar();
    }

    /**
     * Scales the current chart, then the left one, then the right one, and stops at the first
     * missing fragment: with no current chart none is scaled, and a missing left chart skips the
     * right one.
     */
    protected void onPanelSlide(float slideOffset, int transition) {
        HealthChartFragment fragment = getCurrentChartFragment();
        if(fragment == null) {
            return;
        }
        fragment.setChartScaleY(slideOffset,transition);

        fragment = getCurrentLeftChartFragment();
        if(fragment == null) {
            return;
        }
        fragment.setChartScaleY(slideOffset,transition);

        fragment = getCurrentRightChartFragment();
        if(fragment == null) {
            return;
        }
        fragment.setChartScaleY(slideOffset,transition);
    }

    private void showCalendar() {
        // The header is attached before the adapter is set on the list, so the first layout
        // already counts it as position 0.
        adapter = new StepDetailActivityAdapter(getContext());
        adapter.setHeaderView(mDataInfoView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_line_item_without_padding));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

}
