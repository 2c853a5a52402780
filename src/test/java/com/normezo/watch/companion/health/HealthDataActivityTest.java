package com.normezo.watch.companion.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.ui.status.StatusFragment;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Steps and sleep from the stored days: the day's chart and figures, the day before, the
 * statistic pages; the days and labels of the chart's offsets.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDataActivityTest {
    static final DateDay TODAY = DateDay.today();

    /** Stores a day: runs of minutes {from, to (inclusive), mode, steps a minute}, the rest without data. */
    static HealthDataItem store(DateDay day, String summary, int[]... runs) {
        byte[] data = new byte[4320];
        Arrays.fill(data, (byte) 0xff);
        for (int[] run : runs) {
            for (int minute = run[0]; minute <= run[1]; minute++) {
                data[minute * 3] = (byte) run[2];
                data[minute * 3 + 1] = 0;
                data[minute * 3 + 2] = (byte) run[3];
            }
        }
        HealthDataItem item = new HealthDataItem(day.str());
        item.setData(data);
        item.setSummary(summary);
        item.save();
        return item;
    }

    /** Runs the main looper until the condition holds (charts load on a worker thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts shown under view, each followed by "|". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** Touches a detail chart in the middle of x unit of its units (slots or minutes). */
    static void touchChart(View chart, int action, float unit, int units) {
        RectF rect = ((DynamicDetailChartView) chart).getChartRectF();
        touch(chart, action, rect.left + rect.width() * unit / units);
    }

    /** Drags a statistic chart one bar (of bars) back. */
    static void dragBack(View chart, int bars) {
        touch(chart, MotionEvent.ACTION_DOWN, 100);
        touch(chart, MotionEvent.ACTION_UP, 100 + chart.getWidth() / (float) bars);
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** The activity that from started, created from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The health data that a tap on the status tab's entry (status_steps, _sleep, _heart_rate) opens. */
    static FragmentActivity open(int entry) throws Exception {
        final FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusFragment()).commitNow();
        await(() -> text(main.getWindow().getDecorView(), R.id.status_steps).length() > 0);
        main.findViewById(entry).performClick();
        return next(main, HealthDataActivity.class);
    }

    @Before
    public void setUp() {
        HealthData.clearAllCache();
        // walks at 10:00 yesterday and 9:00 today; a night from 23:00 to 7:00, deep until 1:00
        store(TODAY.yesterday(), "{\"stp\":{\"ttl\":500,\"cal\":20}}", new int[]{600, 609, 2, 50},
                new int[]{1380, 1439, 4, 0});
        store(TODAY, "{\"stp\":{\"ttl\":1000,\"cal\":42},\"active\":10,\"slp\":{\"dp\":60,\"lt\":360}}",
                new int[]{0, 59, 5, 0}, new int[]{60, 419, 4, 0}, new int[]{540, 549, 2, 100});
    }

    @Test
    public void stepsAndSleepShowTheDayTheDayBeforeAndTheirStatistics() throws Exception {
        FragmentActivity steps = open(R.id.status_steps);
        StepDetailFragment stepDetail = page(steps, StepDetailFragment.class);
        final View detail = stepDetail.getView();
        final ViewGroup list = (ViewGroup) detail.findViewById(R.id.recycle_view);
        await(() -> "1000 steps|Steps|42 kcal|Calories|10min|Active|0|Floors|".equals(texts(list.getChildAt(0))));
        assertTrue(texts(list).contains("|Walking|9:00 AM - 9:10 AM|1000 steps|"));
        View chart = stepDetail.getCurrentChartFragment().getView();
        touchChart(chart.findViewById(R.id.chart), MotionEvent.ACTION_DOWN, 54.5f, 144);
        assertEquals("9:00 AM-9:10 AM 1000 steps", text(chart, com.normezo.watch.companion.R.id.info));
        ((ViewPager) detail.findViewById(R.id.chart_pager)).setCurrentItem(0);
        await(() -> "500 steps".equals(text(detail, R.id.step_total)));

        final View days = page(steps, StepStatisticFragment.class).getView();
        assertEquals("1000 steps", text(days, R.id.step_total));
        dragBack(days.findViewById(R.id.chart), 7);
        await(() -> "500 steps".equals(text(days, R.id.step_total)));

        FragmentActivity sleep = open(R.id.status_sleep);
        SleepDetailFragment sleepDetail = page(sleep, SleepDetailFragment.class);
        final View night = sleepDetail.getView();
        await(() -> "7h 0min|Sleep|1h 0min|Deep|6h 0min|Light|0min|Awake|".equals(texts(night.findViewById(R.id.info_container))));
        chart = sleepDetail.getCurrentChartFragment().getView();
        // the night's 480 minutes from 23:00
        touchChart(chart.findViewById(R.id.chart), MotionEvent.ACTION_DOWN, 30, 480);
        assertEquals("Light sleep 11:00 PM-12:00 AM", text(chart, com.normezo.watch.companion.R.id.info));
        touchChart(chart.findViewById(R.id.chart), MotionEvent.ACTION_MOVE, 90, 480);
        assertEquals("Deep sleep 12:00 AM-1:00 AM", text(chart, com.normezo.watch.companion.R.id.info));
        assertEquals("7h 0min", text(page(sleep, SleepStatisticFragment.class).getView(), R.id.sleep_duration));
    }

    @Test
    public void dayOffsetsAroundTheBaseDateGiveTheirDaysAndLabels() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthChartFragment today = new HealthChartFragment();
        HealthChartFragment past = new HealthChartFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        today.setArguments(args);
        args = (Bundle) args.clone();
        args.putString("date", "2024-03-01");
        past.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, today)
                .add(android.R.id.content, past).commitNow();

        ChartDataLoader.LoadCallback days = today.getChart().getDataLoader().getLoadCallback();
        DynamicDetailChartView.DynamicDetailChartData day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(0, true);
        DateDay before = TODAY.add(-2);
        assertEquals("Today " + TODAY.yesterday().month() + "." + TODAY.yesterday().day(), day.date + " " + day.prevDate);
        assertEquals(1000, day.stepData.get(54).step);
        day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(-1, true);
        assertEquals("Yesterday " + before.month() + "." + before.day(), day.date + " " + day.prevDate);
        assertEquals(500, day.stepData.get(60).step);
        day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(-2, true);
        assertEquals(before.month() + "." + before.day(), day.date);
        // a day after the base date has no data yet: 144 empty slots
        day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(1, true);
        assertEquals(144, day.stepData.size());
        assertTrue(day.isAllZeroData);

        days = past.getChart().getDataLoader().getLoadCallback();
        day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(0, true);
        assertEquals("3.1 2.29", day.date + " " + day.prevDate);
        day = (DynamicDetailChartView.DynamicDetailChartData) days.loadData(-1, true);
        assertEquals("2.29 2.28", day.date + " " + day.prevDate);
    }

    @Test
    public void aDayWithoutDataIsEmptyInTheSleepAndHeartRateCharts() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthChartFragment sleep = new HealthChartFragment();
        HealthChartFragment hr = new HealthChartFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 16);
        sleep.setArguments(args);
        args = (Bundle) args.clone();
        args.putInt("mode", 4096);
        hr.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sleep)
                .add(android.R.id.content, hr).commitNow();
        // two days back nothing is stored
        assertTrue(sleep.getChart().getDataLoader().getLoadCallback().loadData(-2, true).isAllZeroData);
        assertTrue(hr.getChart().getDataLoader().getLoadCallback().loadData(-2, true).isAllZeroData);
    }
}
