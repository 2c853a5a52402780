/*
 * Produces the step summary for a week or a month starting at a given day, and maps a summary onto
 * the statistic chart's values. loadHealthSummary first asks HealthData for an already cached week
 * or month summary. Failing that, it walks the days, builds an averaged summary and caches it
 * under the start date, so later calls for the same period skip the loop.
 */
package com.normezo.watch.companion.health;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.chart.StatisticChartView;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.hmwatchmanager.R;

public class StepStatisticFragment extends BaseStatisticFragment {

    @Override
    public HealthSummaryItem loadHealthSummary(DateDay start, int count, boolean isWeek) {
        HealthSummaryItem summary;

        if(isWeek) {
            summary = HealthData.requestStepWeekSummary(start.str());
        } else {
            summary = HealthData.requestStepMonthSummary(start.str());
        }

        if(summary != null) {
            return summary;
        }

        // Steps, active time and floors are averaged only over days with a positive value, while
        // calories are summed over every day that has step data.
        int stepSum = 0, stepDays = 0;
        int activeSum = 0, activeDays = 0;
        float calories = 0;
        int floorSum = 0, floorDays = 0;

        DateDay date;
        // Day i is start plus i, so the loop covers count days beginning with start itself.
        for(int i = 0; i < count; i ++) {
            date = start.add(i);
            summary = HealthData.requestSummary(date.str());
            if(summary != null) {
                HealthSummaryItem.Step step = summary.getStep();
                if(step != null){
                    if(step.getTotal() > 0) {
                        stepSum += step.getTotal();
                        stepDays += 1;
                    }
                    calories += step.getCalories();
                }
                if(summary.getActive() > 0) {
                    activeSum += summary.getActive();
                    activeDays += 1;
                }
                if(summary.getFloorCount() > 0) {
                    floorSum += summary.getFloorCount();
                    floorDays += 1;
                }
            }
        }

        summary = new HealthSummaryItem();
        HealthSummaryItem.Step step = new HealthSummaryItem.Step();
        // Integer division truncates; e.g. daily totals 8000, 0 and 5001 give stepDays 2 and a
        // mean of 13001 / 2 = 6500. With no qualifying day the field is left unset.
        if(stepDays > 0) {
            step.setTotal(stepSum / stepDays);
        }
        if(activeDays > 0) {
            summary.setActive(activeSum / activeDays);
        }
        if(floorDays > 0) {
            summary.setFloorCount(floorSum / floorDays);
        }

        step.setCalories(calories);
        summary.setStep(step);
        summary.setDate(start.str());

        // Cached whatever the result, including an empty summary when no day had data, so the loop
        // is not repeated for that period.
        if(isWeek) {
            HealthData.cacheStepWeekSummary(start.str(), summary);
        } else {
            HealthData.cacheStepMonthSummary(start.str(), summary);
        }

        return summary;
    }

    @Override
    public StatisticChartView.StatisticChartData loadStatisticChartData(HealthSummaryItem summary) {
        StatisticChartView.StatisticChartData data = new StatisticChartView.StatisticChartData();

        // A null summary, or a summary with no step part, leaves the matching chart fields as
        // constructed.
        if(summary != null) {
            data.activeValue = summary.getActive();
            HealthSummaryItem.Step step = summary.getStep();
            if(step != null) {
                data.stepValue = step.getTotal();
                data.energyValue = step.getCalories();
            }
        }

        return data;
    }

    @Override
    public int rootLayout() {
        return R.layout.fragment_health_step_statistics;
    }

    @Override
    public int getType() {
        return 1;
    }

}
