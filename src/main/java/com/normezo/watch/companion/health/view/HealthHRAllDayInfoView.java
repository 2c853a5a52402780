package com.normezo.watch.companion.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The header of a day's all-day heart rate: its average and resting rates ("--" without them).
 * With the chart icon shown, a tap on the average tells the info click listener (type 0).
 */
public class HealthHRAllDayInfoView extends LinearLayout {

    public interface InfoClickListener {
        /** @param type 0: the average rate */
        void clickInfo(int type);
    }

    private InfoClickListener infoClickListener;

    public HealthHRAllDayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.hr_average).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener != null && findViewById(R.id.hr_chart_icon).getVisibility() == VISIBLE) {
                    infoClickListener.clickInfo(0);
                }
            }
        });
    }

    public void updateChartIcon(boolean show) {
        findViewById(R.id.hr_chart_icon).setVisibility(show ? VISIBLE : GONE);
    }

    public void setInfoClickListener(InfoClickListener listener) {
        infoClickListener = listener;
    }

    private String rate(int rate) {
        return rate <= 0 ? getContext().getString(R.string.empty_value) : String.valueOf(rate);
    }

    public void update(HeartRateDetailsInfo info) {
        ((TextView) findViewById(R.id.hr_average_value)).setText(rate(info == null ? 0 : info.getAverageRate()));
        ((TextView) findViewById(R.id.hr_rest_value)).setText(rate(info == null ? 0 : info.getRestHeartRate()));
    }
}
