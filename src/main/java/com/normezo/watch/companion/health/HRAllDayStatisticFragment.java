/*
 * Shows a scrollable chart of daily average heart rate between the stored start and stop days,
 * with a sliding panel whose list details the day the chart is focused on. onActivityCreated reads
 * the day range, builds the views, configures the chart with StatisticDataLoader and triggers a
 * reload. That order matters because each step uses fields set by the step before. The loader maps
 * chart index 0 to stopDay and negative indices to days before it, fetches each day's detail, and
 * reports the focused day back to the header and adapter. Panel slides shrink the chart's drawing
 * rectangle from the bottom through setChartScaleY, and onDetach detaches the chart.
 */
package com.normezo.watch.companion.health;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.health.adapter.HeartRateProgressAdapter;
import com.normezo.watch.companion.health.view.HealthHRAllDayInfoView;
import com.normezo.watch.companion.ui.view.slidinguppanel.SlidingUpPanelLayout;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.Util;
import com.normezo.watch.dataflow.chart.StatisticChart;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

public class HRAllDayStatisticFragment extends Fragment {

    private HealthHRAllDayInfoView infoView;
    private HeartRateProgressAdapter adapter;

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerView recyclerView;
    private StatisticChartView chartView;
    private DateDay startDay;
    private DateDay stopDay;

    private StatisticDataLoader dataLoader;

    protected float mPanelOffset;
    /**
     * -1 means the panel travel distance has not been measured yet.
     */
    protected int mPanelTransition = -1;

    private float scaleOffset;
    private int scaleTransition;
    /**
     * Float.MAX_VALUE marks that the chart's original bottom edge has not been captured yet.
     */
    private float baseBottom = Float.MAX_VALUE;



    private void setupChart() {
        StatisticChart.StatisticChartAttr chartAttr = new StatisticChart.StatisticChartAttr();
        // Values are drawn on a fixed scale from 0 to 200.
        chartAttr.mode = 256;
        chartAttr.minValue = 0;
        chartAttr.maxValue = 200;

        chartView.setInterceptable(false);
        chartView.setChartAttr(chartAttr);
        chartView.setNotDrawBars(false);
        chartView.setScrollable(true);

        dataLoader = new StatisticDataLoader();
        chartView.setDataLoader(dataLoader);
        // Shows 9 bars at a time; attach is paired with detach in onDetach.
        chartView.updateBarItemCount(9);
        chartView.attach();
    }

    private void initViews(View content) {
        slidingPanel = (SlidingUpPanelLayout) content.findViewById(R.id.sliding_panel);
        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        chartView = (StatisticChartView) content.findViewById(R.id.chart);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Cast directly, so the header layout must have HealthHRAllDayInfoView as its root. The
        // header and footer are inflated without a parent because the adapter places them in the
        // list.
        infoView = (HealthHRAllDayInfoView) inflater.inflate(R.layout.health_hr_all_day_info_header, null);
        adapter = new HeartRateProgressAdapter(getContext());
        adapter.setHeaderView(infoView);
        View footerView = inflater.inflate(R.layout.health_hr_all_day_info_footer, null);
        adapter.setFooterView(footerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Resources res = getResources();
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenHeight = size.y;
        int statusBarHeight = Util.getStatusBarHeight(getActivity());
        int offset = res.getDimensionPixelSize(R.dimen.hr_sliding_panel_height_offset);
        // The collapsed panel height is the screen height minus the status bar and a dimension
        // offset, e.g. 1920 - 72 - 600 = 1248 px.
        slidingPanel.setPanelHeight(screenHeight - statusBarHeight - offset);
        slidingPanel.setCoveredFadeColor(0x00000000);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                mPanelOffset = slideOffset;
                // Measured once, on the first slide, when sizes are known: layout height minus
                // panel height minus the list's top margin.
                if (mPanelTransition == -1) {
                    mPanelTransition = slidingPanel.getHeight() - slidingPanel.getPanelHeight()
                            - ((SlidingUpPanelLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin;
                }
                setChartScaleY(mPanelOffset, mPanelTransition);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {

            }
        });
    }

    private void reloadData() {
        // Pending loads are cancelled first. The rest is posted to the chart's message queue so
        // that it runs after the view has been laid out.
        dataLoader.cancel();
        chartView.post(new Runnable() {
            @Override
            public void run() {
                chartView.clearData();
                // Loads from index 0, which is the stop day.
                chartView.loadStatisticData(0, true);
                // Scrolling to index 0 makes the most recent day the one shown first.
                chartView.offsetTo(0);               // offset to start
            }
        });
    }

    private void startRefreshAnimation() {
       // Cancelling before the isStarted check stops any stale run. The listener turns bar drawing
       // back on and refreshes the chart as the 300 ms animation starts.
       Animator animator = chartView.animRefresh();
        animator.cancel();

        if (!animator.isStarted()) {
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    chartView.setNotDrawBars(false);
                    chartView.refresh();
                }

                @Override
                public void onAnimationEnd(Animator animation) {}

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            animator.setDuration(300);
            animator.start();
        }
    }

    class StatisticDataLoader extends AsyncChartDataLoader {

        private boolean firstLoad = true;

        private ChartDataLoader.LoadCallback loadCallback = new ChartDataLoader.LoadCallback() {
            @Override
            public boolean hasData(int index) {
                // Valid indices run from startDay.offsetDay(stopDay) up to 0. For example, an
                // offset of -6 allows indices -6 through 0, while index 1 or -7 has no data.
                if (index > 0) {
                    return false;
                }
                if (index < startDay.offsetDay(stopDay)) {
                    return false;
                }
                return true;
            }

            @Override
            public ChartDataLoader.ItemData loadData(int index, boolean lazy) {
                // The index counts days relative to stopDay, so 0 is stopDay itself.
                DateDay day = stopDay.add(index);
                StatisticChartView.StatisticChartData data = newChartData();

                HeartRateDetailsInfo avg = HealthData.requestAllDayHRDetail(getActivity(), day.str());
                // A day with no detail is charted with a value of 0. The lazy flag is not used.
                if (avg != null) {
                    data.hrValue = avg.getAverageRate();
                } else {
                    data.hrValue = 0;
                }
                data.date = TimeUtil.formatDateForDayMode(getContext(), day);

                return data;
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean fullReload) {
                // Only the first delivered item starts the refresh animation; later loads skip it.
                if (firstLoad) {
                    firstLoad = false;
                    startRefreshAnimation();
                }
            }

            @Override
            public void onToItem(int index) {
                // This callback may run when the fragment is not added or has no activity, and in
                // that case it does nothing.
                if (!isAdded()) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                DateDay date = stopDay.add(index);
                // Uses only the cached detail for the day at that index and makes no new request.
                HeartRateDetailsInfo details = HealthData.getCachedAllDayHRDetail(date.str());
                infoView.update(details);
                if (adapter != null) {
                    adapter.update(details);
                }
            }
        };

        public StatisticDataLoader() {
            setLoadCallback(loadCallback);
        }
    }

    private StatisticChartView.StatisticChartData newChartData() {
        return new StatisticChartView.StatisticChartData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startDay = DateDay.from(HealthData.getStartDay());
        stopDay = DateDay.from(HealthData.getStopDay());

        initViews(getView());
        setupChart();
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_health_hr_all_day_statistic, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (chartView != null)
            chartView.detach();
    }

    public void setChartScaleY(float offset, int transition) {
        // The offset and transition are stored even when the chart is not ready yet.
        scaleOffset = offset;
        scaleTransition = transition;

        if (chartView == null) {
            return;
        }

        RectF rect = chartView.getChartRectF();
        if (rect == null) {
            return;
        }

        // The first available bottom edge becomes a fixed base, so repeated slides scale from the
        // original size rather than compounding.
        if (baseBottom == Float.MAX_VALUE) {
            baseBottom = rect.bottom;
        }

        // The bottom moves up by offset times transition and is clamped to the top. A base of 800
        // with offset 0.5 and transition 600 gives 500. Offset 1 with transition 1000 gives -200,
        // which is clamped to the top and leaves a zero-height rect.
        rect.bottom = baseBottom - offset * transition;

        if (rect.bottom < rect.top) {
            rect.bottom = rect.top;
        }

        chartView.setChartRectF(rect);
    }
}
