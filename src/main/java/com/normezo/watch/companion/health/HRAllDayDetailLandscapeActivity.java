/*
 * Shows one day's heart rate chart full screen in landscape, opened with a "date" extra. onCreate
 * resolves the day, reuses or creates a HealthChartFragment for the container and registers itself
 * as its touch callback. initViews then fills in the title and adds the fragment if needed. The
 * fragment reports back through callbacks: onDataLoaded sets the empty state and the recent and
 * resting rate texts, and onTouchItem shows the touched bar's time range and value. onTouchEnd
 * hides that readout, and onTouchNothing shows a hint instead.
 */
package com.normezo.watch.companion.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.chart.base.BarChart;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

public class HRAllDayDetailLandscapeActivity extends FragmentActivity implements
        OnClickListener, HealthChartFragment.OnTouchItemCallback {

    private TextView titleText;

    private ImageView closeImage;

    private TextView recentText;

    private TextView quiteText;

    private TextView timeText;

    private TextView valueText;

    private TextView emptyText;

    private DateDay day;

    private HealthChartFragment chartFragment;

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        closeImage = (ImageView) findViewById(R.id.close_image);
        recentText = (TextView) findViewById(R.id.recent_text);
        quiteText = (TextView) findViewById(R.id.quite_text);
        timeText = (TextView) findViewById(R.id.time_text);
        valueText = (TextView) findViewById(R.id.value_text);
        emptyText = (TextView) findViewById(R.id.empty_text);

        titleText.setText(getString(R.string.hr_date_detail_title, TimeUtil.formatForDayTitle(this, day)));
        closeImage.setOnClickListener(this);

        // A fragment restored by the fragment manager is already added, so only a newly created
        // one is added here. This relies on onCreate having set chartFragment before calling
        // initViews.
        if (!chartFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.normezo.watch.companion.R.id.container, chartFragment)
                    .commit();
        }
    }

    /**
     * With empty data, both rate texts are hidden. Otherwise the recent rate is visible only for
     * today, and zero or negative rates show the empty placeholder. If no cached detail exists,
     * both texts keep whatever text and visibility they already had.
     */
    private void updateHeartRateTexts(boolean empty) {
        if (empty) {
            recentText.setVisibility(View.INVISIBLE);
            quiteText.setVisibility(View.INVISIBLE);
            return;
        }

        HeartRateDetailsInfo details = HealthData.getCachedAllDayHRDetail(day.str());
        if (day.isToday()) {
            recentText.setVisibility(View.VISIBLE);
        } else {
            recentText.setVisibility(View.INVISIBLE);
        }

        if (details != null) {
            String emptyText = getString(com.normezo.watch.companion.R.string.empty_value);
            int rate = details.getRecentRate().heartRate;
            if (rate <= 0) {
                recentText.setText(getString(R.string.allday_heart_rate_recent_text, emptyText));
            } else {
                recentText.setText(getString(R.string.allday_heart_rate_recent_text,
                        String.valueOf(rate)));
            }

            quiteText.setVisibility(View.VISIBLE);
            int quieterRate = details.getRestHeartRate();
            if (quieterRate <= 0) {
                quiteText.setText(getString(R.string.allday_heart_rate_quite_text, emptyText));
            } else {
                quiteText.setText(getString(R.string.allday_heart_rate_quite_text,
                        String.valueOf(quieterRate)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the close icon leaves through normal back navigation.
        switch(v.getId()) {
            case R.id.close_image :
                onBackPressed();
                break;
            case R.id.iv_allday_hr_help :
                Intent intent = new Intent(this, HeartRateZonesHelpActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        setContentView(R.layout.activity_health_hr_all_day_detail_landscape);

        // Without an intent the screen falls back to today; with one, the "date" extra is parsed
        // as the day.
        Intent intent = getIntent();
        if (intent != null) {
            String dateStr = intent.getStringExtra("date");
            day = DateDay.from(dateStr);
        } else {
            day = DateDay.today();
        }
        chartFragment = (HealthChartFragment) getSupportFragmentManager()
                .findFragmentById(com.normezo.watch.companion.R.id.container);
        // On recreation the existing fragment is found in the container, and only its callback is
        // reset so that touches reach this new activity instance. A new fragment gets the mode, a
        // span of 1 and the day as arguments.
        if (chartFragment == null) {
            chartFragment = new HealthChartFragment();
            Bundle args = new Bundle();
            args.putInt("mode", 4096);
            args.putInt("span", 1);
            args.putString("date", day.str());
            chartFragment.setOnTouchItemCallback(this);
            chartFragment.setArguments(args);
        } else {
            chartFragment.setOnTouchItemCallback(this);
        }

        initViews();
    }

    @Override
    public void onDataLoaded(boolean empty) {
        // The empty message is only ever shown here, never hidden.
        if (empty) {
            emptyText.setVisibility(View.VISIBLE);
        }

        updateHeartRateTexts(empty);
    }

    @Override
    public void onTouchEnd() {
        timeText.setVisibility(View.GONE);
        valueText.setVisibility(View.GONE);
    }

    @Override
    public void onTouchItem(int index, BarChart.BarItem bi) {
        timeText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);

        // The bar at index covers the interval from index to index + 1, so index 3 reads as
        // formatTime(3)-formatTime(4).
        String start = TimeUtil.Chart.formatTime(this, index, true);
        String end = TimeUtil.Chart.formatTime(this, index + 1, true);
        timeText.setText(start + "-" + end);

        // A zero or negative bar value is shown as the empty placeholder rather than as a number.
        if (bi.value <= 0) {
            String value = getString(com.normezo.watch.companion.R.string.empty_value);
            valueText.setText(getString(R.string.data_heart_rate_title, value));
        } else {
            valueText.setText(getString(R.string.data_heart_rate_title, String.valueOf(bi.value)));
        }
    }

    @Override
    public void onTouchNothing() {
        // A touch that hits no bar puts a hint in the value line and leaves the time line as it
        // was.
        valueText.setVisibility(View.VISIBLE);
        valueText.setText(R.string.move_touch_tips);
    }
}
