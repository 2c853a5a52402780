package com.normezo.watch.companion.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.health.view.IHealthDataInfo;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.chart.StatisticChart;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.chart.data.AsyncChartDataLoader;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.hmwatchmanager.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A health statistic page: a bar per day, week or month (the "mode" argument: 0, 1 or 2) from the
 * first stored day to today, the latest selected; dragging the chart selects another, whose
 * summary the info view shows. A week or month is the subclass' summary of its days.
 */
public abstract class BaseStatisticFragment extends Fragment {
    private int mode;
    private DateDay today;
    private DateDay startDay;
    private StatisticChartView chartView;
    private IHealthDataInfo infoView;
    /** The loaded summaries by chart index (0 the latest, earlier ones negative); null: none. */
    private final Map<Integer, HealthSummaryItem> summaries = Collections.synchronizedMap(new HashMap<Integer, HealthSummaryItem>());

    /** The summary of count days from start, a week's or a month's. */
    public abstract HealthSummaryItem loadHealthSummary(DateDay start, int count, boolean isWeek);

    public abstract StatisticChartView.StatisticChartData loadStatisticChartData(HealthSummaryItem summary);

    public abstract int rootLayout();

    /** 1 steps, 16 sleep: the chart's mode. */
    public abstract int getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(rootLayout(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mode = getArguments() == null ? 0 : getArguments().getInt("mode");
        today = DateDay.from(HealthData.getStopDay());
        startDay = DateDay.from(HealthData.getStartDay());
        chartView = (StatisticChartView) getView().findViewById(R.id.chart);
        infoView = (IHealthDataInfo) getView().findViewById(R.id.info_view);

        StatisticChart.StatisticChartAttr attr = new StatisticChart.StatisticChartAttr();
        attr.mode = getType();
        attr.linearChange = true;
        attr.focusColor = getResources().getColor(getType() == 16 ? R.color.health_sleep : R.color.health_step);
        attr.normalColor = (attr.focusColor & 0x00FFFFFF) | 0x80000000;
        chartView.setChartAttr(attr);
        chartView.setScrollable(true);
        chartView.setInterceptable(false);
        chartView.updateBarItemCount(7);
        if (getType() == 1) {
            chartView.setStepGoal(HealthData.getUserGoalSteps(getActivity()), false);
        }
        AsyncChartDataLoader loader = new AsyncChartDataLoader();
        loader.setLoadCallback(new ChartDataLoader.LoadCallback() {
            @Override
            public boolean hasData(int index) {
                return index <= 0 && index >= first();
            }

            @Override
            public ChartDataLoader.ItemData loadData(int index, boolean top) {
                HealthSummaryItem summary = loadSummary(index);
                summaries.put(index, summary);
                StatisticChartView.StatisticChartData data = loadStatisticChartData(summary);
                data.date = label(index);
                return data;
            }

            @Override
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean needScroll) {
                if (data.index == chartView.getSelected()) {
                    showSummary(data.index);
                }
            }

            @Override
            public void onToItem(int index) {
                showSummary(index);
            }
        });
        chartView.setDataLoader(loader);
        chartView.attach();
        chartView.loadStatisticData(0, true);
        chartView.offsetTo(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (chartView != null) {
            chartView.detach();
        }
    }

    /** The index of the first stored day's day, week or month. */
    private int first() {
        switch (mode) {
            case 1:
                return -today.offsetWeek(startDay);
            case 2:
                return -today.offsetMonth(startDay);
            default:
                return -today.offsetDay(startDay);
        }
    }

    private HealthSummaryItem loadSummary(int index) {
        switch (mode) {
            case 1:
                return loadHealthSummary(today.getWeekStartDay().addWeek(index), 7, true);
            case 2:
                DateDay start = today.getMonthStartDay().addMonth(index);
                return loadHealthSummary(start, start.getMonthEndDay().offsetDay(start) + 1, false);
            default:
                return HealthData.requestSummary(today.add(index).str());
        }
    }

    private String label(int index) {
        if (getActivity() == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return TimeUtil.formatDateForWeekMode(getActivity(), today.getWeekStartDay().addWeek(index));
            case 2:
                DateDay start = today.getMonthStartDay().addMonth(index);
                String label = TimeUtil.formatDateForMonthMode(getActivity(), start, start.getMonthEndDay());
                return label != null ? label : getActivity().getResources().getStringArray(R.array.month_titles)[start.month() - 1];
            default:
                return TimeUtil.formatDateForDayMode(getActivity(), today.add(index));
        }
    }

    private void showSummary(int index) {
        if (isAdded()) {
            infoView.update(summaries.get(index));
        }
    }
}
