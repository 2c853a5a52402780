package com.normezo.watch.companion.health.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.health.process.ActiveItem;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HealthAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void heartRateZonesShowTheirPercentsAndTheHistoryMarksTheSelectedRate() {
        HeartRateProgressAdapter zones = new HeartRateProgressAdapter(activity);
        HeartRateDetailsInfo info = new HeartRateDetailsInfo();
        info.setHeartRateIntervalPercent(new int[]{5, 10, 15, 20, 25});
        zones.update(info);
        RecyclerView list = show(zones);
        assertEquals(7, list.getChildCount());
        assertEquals("High intensity|5%|", texts(list.getChildAt(0)));
        assertEquals("Sleep|0%|", texts(list.getChildAt(6)));

        HeartRateHistoryAdapter history = new HeartRateHistoryAdapter(activity);
        HealthHRDataItem first = new HealthHRDataItem();
        first.setHeartRate(72);
        HealthHRDataItem second = new HealthHRDataItem();
        second.setHeartRate(80);
        history.setNewData(new ArrayList<>(Arrays.asList(first, second)));
        list = show(history);
        assertEquals("80", ((TextView) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.select_bg).getVisibility());
        history.setSelectedItem(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.select_bg).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select_bg).getVisibility());
    }

    @Test
    public void stepActivitiesListNewestFirstWithTypeTimesStepsEnergyAndDuration() throws Exception {
        StepDetailActivityAdapter adapter = new StepDetailActivityAdapter(activity);
        adapter.setDataList(new ArrayList<>(Arrays.asList(item(540, 585, 1, 1234, 56), item(1080, 1150, 2, 6000, 310))));
        RecyclerView list = show(adapter);
        assertEquals("Running|6:00 PM - 7:10 PM|6000 steps|310 kcal|1h 10min|", texts(list.getChildAt(0)));
        assertEquals("Walking|9:00 AM - 9:45 AM|1234 steps|56 kcal|45min|", texts(list.getChildAt(1)));
    }

    private static ActiveItem item(int... values) throws Exception {
        ActiveItem item = new ActiveItem();
        String[] fields = {"start", "stop", "mode", "steps", "sportCalories"};
        for (int i = 0; i < fields.length; i++) {
            Field field = ActiveItem.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.setInt(item, values[i]);
        }
        return item;
    }
}
