/*
 * Builds a composite view that shows a load dial, a value and a level text above a scrollable
 * chart of daily load values. Each constructor inflates the layout and calls initViews, which sets
 * up the chart and posts its first load. The chart pulls bars through the inner
 * SportLoadDataLoader, whose callback reads one day per index from FirstbeatData. Moving to a bar
 * fills the status texts below the chart, and the first delivered batch starts the refresh
 * animation once. The dial, value and level are set from outside through the public setters.
 */
package com.normezo.watch.companion.firstbeat;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.normezo.watch.companion.dataflow.FirstbeatData;
import com.normezo.watch.companion.ui.view.NormeZoFontTextView;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.chart.StatisticChart;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

public class SportLoadView extends FrameLayout {
    private static final String TAG = "SportLoadView";

    /**
     * Longest span of days the chart may cover; initChart moves startDay forward when the data
     * covers more.
     */
    public static final int CHART_SPORT_LOAD_MAX_SIZE = 28;

    /**
     * Largest load drawn; loadData and onToItem show 0 for any day whose value is above it.
     */
    public static final int CHART_SPORT_LOAD_MAX_VALUE = 1200;

    /**
     * Bounds of the chart range; loadData maps index 0 to stopDay and negative indices to earlier
     * days.
     */
    private DateDay startDay, stopDay;

    private SportLoadDataLoader dataLoader;
    private DialView dialView;
    private NormeZoFontTextView loadValueView;
    private TextView levelText;

    private StatisticChartView chartView;
    private TextView statusInfoView;
    private TextView statusValueView;

    public SportLoadView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SportLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SportLoadView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Finds the child views first, because initChart uses chartView and refreshChart needs the
     * dataLoader that initChart creates.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sports_load, this, true);
        dialView = (DialView) findViewById(R.id.dv_sports_load);
        loadValueView = (NormeZoFontTextView) findViewById(R.id.tv_sports_load_value);
        levelText = (TextView) findViewById(R.id.tv_sports_load_level);
        statusInfoView = (TextView) findViewById(R.id.status_info);
        statusValueView = (TextView) findViewById(R.id.status_value);
        chartView = (StatisticChartView) findViewById(R.id.chart);
        dialView.setColor(new int[]{0xFFF6C900, 0xFF24C74E, 0xFFE0402D});
        initChart();
        refreshChart();
    }

    private void initChart() {
        startDay = DateDay.from(FirstbeatData.getSportLoadStartDay());
        stopDay = DateDay.from(FirstbeatData.getStopDay());
        // the chart shows at most the last CHART_SPORT_LOAD_MAX_SIZE days
        if (stopDay.offsetDay(startDay) + 1 > CHART_SPORT_LOAD_MAX_SIZE) {
            // Example: if stopDay is 40 days after startDay, 41 > 28, so startDay becomes stopDay
            // minus 27 and the range holds exactly 28 days.
            startDay = stopDay.add(-(CHART_SPORT_LOAD_MAX_SIZE - 1));
        }
        StatisticChart.StatisticChartAttr attr = new StatisticChart.StatisticChartAttr();
        attr.mode = 256;
        attr.drawLineX = true;
        attr.valueArrayY = new int[]{0, 200, 400, 600, 800, 1000, 1200};
        // The scale tops out 50 above the last gridline of 1200, leaving room above a bar at the
        // 1200 limit.
        attr.maxValue = CHART_SPORT_LOAD_MAX_VALUE + 50;
        attr.minValue = 0;
        attr.mainColor = 0xFF3B8CFF;
        attr.drawShadow = false;
        chartView.setInterceptable(false);
        chartView.setChartAttr(attr);
        chartView.setNotDrawBars(false);
        chartView.setScrollable(true);
        dataLoader = new SportLoadDataLoader();
        chartView.setDataLoader(dataLoader);
        chartView.updateBarItemCount(11);
        chartView.attach();
    }

    private void refreshChart() {
        // Stops any load still running before the data is cleared; the reset is posted, so it runs
        // on the chart's UI thread after initViews returns, and reloads from index 0, which is
        // stopDay.
        dataLoader.cancel();
        chartView.post(new Runnable() {

            @Override
            public void run() {
                chartView.clearData();
                chartView.loadStatisticData(0, true);
                chartView.offsetTo(0);
            }
        });
    }

    /**
     * Called only from the loader's first onDataLoaded; the animator is cancelled so it can be
     * started afresh over 300 ms, and its start turns bar drawing on and redraws the chart.
     */
    private void playRefreshAnimation() {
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
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    class SportLoadDataLoader extends AsyncChartDataLoader {

        /**
         * Cleared by the first onDataLoaded, so later batches do not replay the animation.
         */
        private boolean isFirstLoad = true;

        private ChartDataLoader.LoadCallback loadCallback = new ChartDataLoader.LoadCallback() {

            @Override
            public boolean hasData(int index) {
                // Valid indices lie between startDay.offsetDay(stopDay) and 0; a positive index
                // would be a day after stopDay.
                if (index > 0) {
                    return false;
                }
                if (index < startDay.offsetDay(stopDay)) {
                    return false;
                }
                return true;
            }

            @Override
            public ChartDataLoader.ItemData loadData(int index, boolean top) {
                StatisticChartView.StatisticChartData data = newChartData();
                // A negative index steps back from stopDay; for example, index -3 is three days
                // before it.
                DateDay day = stopDay.add(index);
                data.date = TimeUtil.formatDateForDayMode(getContext(), day);
                SportLoadDataItem item = FirstbeatData.requestSportLoadDayInfo(day.str());
                // The raw daily value is integer-divided by 65536, so a raw 19660800 gives 300; a
                // missing item, or a result above 1200, is drawn as 0.
                if (item != null && item.getDailyTL() / 65536 <= CHART_SPORT_LOAD_MAX_VALUE) {
                    data.hrValue = item.getDailyTL() / 65536;
                } else {
                    data.hrValue = 0;
                }
                // Negative results are also flattened to 0 and logged with the day.
                if (data.hrValue < 0){
                    data.hrValue = 0;
                    Log.w(TAG, day.toString() + ",sport load value < 0");
                }
                return data;
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean needScroll) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    playRefreshAnimation();
                }
            }

            @Override
            public void onToItem(int index) {
                // Uses the same limits as loadData, so the number shown matches the bar height.
                // For a usable day, the suggestion text comes from the weekly sum and its optimal
                // and overreaching thresholds; otherwise the low-load suggestion is shown.
                SportLoadDataItem item = FirstbeatData.requestSportLoadDayInfo(stopDay.add(index).str());
                int value;
                if (item != null && item.getDailyTL() / 65536 <= CHART_SPORT_LOAD_MAX_VALUE) {
                    value = item.getDailyTL() / 65536;
                    statusInfoView.setText(SportLoadFragment.getSuggestTextByCurrentLoad(getContext(),item.getWeeklyTLSum(), item.getWeeklyTLSumOptimalMin(), item.getWeeklyTLSumOptimalMax(), item.getWeeklyTLSumOverreaching()));
                } else {
                    value = 0;
                    statusInfoView.setText(R.string.sports_load_suggest_status_less);
                }
                if (value < 0){
                    value = 0;
                    statusInfoView.setText(R.string.sports_load_suggest_status_less);
                }
                statusValueView.setText(String.valueOf(value));
            }
        };

        public SportLoadDataLoader() {
            setLoadCallback(loadCallback);
        }

    }

    private StatisticChartView.StatisticChartData newChartData() {
        return new StatisticChartView.StatisticChartData();
    }

    /**
     * 设置负荷程度是百分比
     */
    public void setPercent(float percent) {
        // Passed straight to the dial, with no range check here.
        dialView.setPercent(percent);
    }

    public void setSportsLoadDvLevel(String value) {
        levelText.setText(value);
    }

    /**
     * 设置负荷值
     */
    public void setSportsLoadValue(int value) {
        loadValueView.setText(String.valueOf(value));
    }
}
