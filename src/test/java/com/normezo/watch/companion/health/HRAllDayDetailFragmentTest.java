package com.normezo.watch.companion.health;

import static com.normezo.watch.companion.health.HealthDataActivityTest.await;
import static com.normezo.watch.companion.health.HealthDataActivityTest.dragBack;
import static com.normezo.watch.companion.health.HealthDataActivityTest.next;
import static com.normezo.watch.companion.health.HealthDataActivityTest.page;
import static com.normezo.watch.companion.health.HealthDataActivityTest.text;
import static com.normezo.watch.companion.health.HealthDataActivityTest.texts;
import static com.normezo.watch.companion.health.HealthDataActivityTest.touchChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The all-day heart rate: the day's chart, rates and zones under the sliding panel; the landscape
 * chart's readouts; the average heart-rate history.
 */
@RunWith(RobolectricTestRunner.class)
public class HRAllDayDetailFragmentTest {

    @Test
    public void theDayWithItsPanelTheLandscapeReadoutsAndTheHistory() throws Exception {
        HealthData.clearAllCache();
        DateDay today = DateDay.today();
        HealthDataActivityTest.store(today.yesterday(), "{}");
        // asleep until 7:00 at 55 bpm, then 80 until noon, 120 from 9:00 to 9:10
        HealthDataItem item = HealthDataActivityTest.store(today, "{}", new int[]{0, 419, 5, 0});
        byte[] rates = new byte[1440];
        Arrays.fill(rates, (byte) 0xff);
        Arrays.fill(rates, 0, 480, (byte) 55);
        Arrays.fill(rates, 480, 720, (byte) 80);
        Arrays.fill(rates, 540, 550, (byte) 120);
        item.setHeartRateData(rates);
        item.save();

        // the watch records the all-day heart rate
        HealthData.updateUserIsAllDayHR("{\"allday_heartrate\":1}");
        FragmentActivity activity = HealthDataActivityTest.open(R.id.status_heart_rate);
        HRAllDayDetailFragment detail = page(activity, HRAllDayDetailFragment.class);
        final View root = detail.getView();
        // (480 * 55 + 230 * 80 + 10 * 120) / 720 minutes
        await(() -> "64".equals(text(root, R.id.hr_average_value)));
        assertEquals("55", text(root, R.id.hr_rest_value));
        assertTrue(texts(root.findViewById(R.id.recycler_view)).contains("|Relaxed|40%|"));
        View chartPage = detail.getCurrentChartFragment().getView();
        DynamicDetailChartView chart = (DynamicDetailChartView) chartPage.findViewById(R.id.chart);
        assertEquals("Latest 80 bpm", text(chartPage, com.normezo.watch.companion.R.id.info));
        touchChart(chart, MotionEvent.ACTION_DOWN, 54.5f, 144);
        assertEquals("9:00 AM-9:10 AM 120 bpm", text(chartPage, R.id.second_info));

        // dragging the panel up shrinks the chart above it
        float bottom = chart.getChartRectF().bottom;
        View panel = root.findViewById(R.id.sliding_panel);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 15; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 15 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, panel.getHeight() - 20 - i * 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(chart.getChartRectF().bottom < bottom - 100);

        root.findViewById(R.id.landscape_image).performClick();
        final Activity landscape = next(activity, HRAllDayDetailLandscapeActivity.class);
        await(() -> "Resting 55 bpm".equals(text(landscape.findViewById(R.id.rate_texts), R.id.quite_text)));
        touchChart(landscape.findViewById(R.id.container).findViewById(R.id.chart), MotionEvent.ACTION_DOWN, 545.5f, 1440);
        assertEquals("Latest 80 bpm|Resting 55 bpm|9:05 AM-9:06 AM|120 bpm|", texts(landscape.findViewById(R.id.rate_texts)));
        landscape.findViewById(R.id.iv_allday_hr_help).performClick();
        next(landscape, HeartRateZonesHelpActivity.class);

        root.findViewById(R.id.hr_average).performClick();
        Activity history = next(activity, HRStatisticActivity.class);
        assertEquals("64", ((android.widget.TextView) history.findViewById(R.id.hr_average_value)).getText());
        dragBack(history.findViewById(R.id.chart), 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("--", ((android.widget.TextView) history.findViewById(R.id.hr_average_value)).getText());
    }

    @Test
    public void aDayWithRatesForItsFirstTenHoursOnlyHasItsDetail() {
        HealthData.clearAllCache();
        DateDay today = DateDay.today();
        HealthDataItem item = HealthDataActivityTest.store(today, "{}");
        byte[] rates = new byte[600];
        Arrays.fill(rates, (byte) 80);
        item.setHeartRateData(rates);
        item.save();
        HeartRateDetailsInfo info = HealthData.requestAllDayHRDetail(RuntimeEnvironment.application, today.str());
        assertEquals(80, info.getRegulateHeartRate()[599 * 2 + 1]);
        assertEquals(0, info.getRegulateHeartRate()[600 * 2 + 1]);
    }
}
