package com.normezo.watch.companion.health;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Sleep by day, week or month; a week or month shows the average night of its days with sleep.
 */
public class SleepStatisticFragment extends BaseStatisticFragment {

    /** The cached week or month summary, else the average of the nights of count days from start, cached. */
    @Override
    public HealthSummaryItem loadHealthSummary(DateDay start, int count, boolean isWeek) {
        HealthSummaryItem summary = isWeek ? HealthData.requestSleepWeekSummary(start.str())
                : HealthData.requestSleepMonthSummary(start.str());
        if (summary != null) {
            return summary;
        }
        int deep = 0, shallow = 0, awake = 0, nights = 0;
        for (int i = 0; i < count; i++) {
            HealthSummaryItem day = HealthData.requestSummary(start.add(i).str());
            HealthSummaryItem.Sleep sleep = day == null ? null : day.getSleep();
            // only nights with sleep count toward the average
            if (sleep != null && sleep.getDuration() > 0) {
                deep += sleep.getDeepTime();
                shallow += sleep.getShallowTime();
                awake += sleep.getAwakeTime();
                nights++;
            }
        }
        HealthSummaryItem.Sleep sleep = new HealthSummaryItem.Sleep();
        if (nights > 0) {
            sleep.setDeepTime(deep / nights);
            sleep.setShallowTime(shallow / nights);
            sleep.setAwakeTime(awake / nights);
        }
        summary = new HealthSummaryItem();
        summary.setSleep(sleep);
        summary.setDate(start.str());
        if (isWeek) {
            HealthData.cacheSleepWeekSummary(start.str(), summary);
        } else {
            HealthData.cacheSleepMonthSummary(start.str(), summary);
        }
        return summary;
    }

    @Override
    public StatisticChartView.StatisticChartData loadStatisticChartData(HealthSummaryItem summary) {
        StatisticChartView.StatisticChartData data = new StatisticChartView.StatisticChartData();
        if (summary != null && summary.getSleep() != null) {
            data.sleepValue = summary.getSleep().getDuration() / 60;
        }
        return data;
    }

    @Override
    public int rootLayout() {
        return R.layout.fragment_health_sleep_statistics;
    }

    @Override
    public int getType() {
        return 16;
    }
}
