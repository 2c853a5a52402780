package com.normezo.watch.companion.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The figures of a health summary under their labels: the steps, calories, active minutes and
 * floors, or the sleep's duration and its deep, light and awake parts; each in the child of its id
 * that the layout holds, "--" without a summary.
 */
public class HealthDataInfoView extends LinearLayout implements IHealthDataInfo {

    public HealthDataInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    private String minutes(int minutes) {
        return TimeUtil.Chart.formatTime(getContext(), minutes, false);
    }

    @Override
    public void update(HealthSummaryItem summary) {
        String empty = getContext().getString(R.string.empty_value);
        HealthSummaryItem.Step step = summary == null ? null : summary.getStep();
        HealthSummaryItem.Sleep sleep = summary == null ? null : summary.getSleep();
        show(R.id.step_total, step == null ? empty : getContext().getString(R.string.health_steps_value, step.getTotal()));
        show(R.id.step_calories, step == null ? empty
                : getContext().getString(R.string.health_calories_value, Math.round(step.getCalories())));
        show(R.id.step_active, summary == null ? empty : minutes(summary.getActive()));
        show(R.id.step_floor, summary == null ? empty : String.valueOf(summary.getFloorCount()));
        show(R.id.sleep_duration, sleep == null ? empty : minutes(sleep.getDuration() / 60));
        show(R.id.sleep_deep, sleep == null ? empty : minutes(sleep.getDeepTime()));
        show(R.id.sleep_shallow, sleep == null ? empty : minutes(sleep.getShallowTime()));
        show(R.id.sleep_awake, sleep == null ? empty : minutes(sleep.getAwakeTime()));
    }
}
