package com.normezo.watch.companion.intervalrun.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainingPickerFragmentTest {

    private static TrainingPickerFragment show(int type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrainingPickerFragment picker = new TrainingPickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        picker.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        return picker;
    }

    private static WheelView wheel(TrainingPickerFragment picker, int id) {
        return (WheelView) picker.getView().findViewById(id);
    }

    private static void drag(WheelView wheel, float dy) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    @Test
    public void aPaceRangeIsPickedOnFourWheelsByDraggingAndComesBackInOrder() {
        TrainingPickerFragment picker = show(2);
        List<String> changes = new ArrayList<>();
        picker.setOnWheelChangedListener((wheel, from, to) -> changes.add(from + ">" + to));
        WheelView startMinutes = wheel(picker, R.id.wheel);
        // a drag up by three rows turns the wheel on by three items: 2 + 3 = 5 minutes
        drag(startMinutes, -3 * startMinutes.getViewAdapter().getItemHeight());
        wheel(picker, R.id.wheel_2).setCurrentItem(30);
        wheel(picker, R.id.wheel_3).setCurrentItem(1);

        assertEquals("[0>3, 0>30, 0>1]", changes.toString());
        assertEquals("05", startMinutes.getViewAdapter().getItemText(startMinutes.getCurrentItem()));
        // 5:30 and 3:00 per unit, lower first
        assertArrayEquals(new double[]{180, 330}, picker.getPickerValue(), 0);
    }

    @Test
    public void pickerValuesOfEachType() {
        TrainingPickerFragment distance = show(0);
        wheel(distance, R.id.wheel).setCurrentItem(3);
        assertArrayEquals(new double[]{-1, 3100}, distance.getPickerValue(), 0);
        wheel(distance, R.id.wheel_2).setCurrentItem(5);
        assertArrayEquals(new double[]{-1, 3500}, distance.getPickerValue(), 0);

        assertArrayEquals(new double[]{-1, 60}, show(1).getPickerValue(), 0);
        TrainingPickerFragment heartRate = show(3);
        wheel(heartRate, R.id.wheel).setCurrentItem(60);
        wheel(heartRate, R.id.wheel_2).setCurrentItem(200);
        assertArrayEquals(new double[]{152, 180}, heartRate.getPickerValue(), 0);
        assertArrayEquals(new double[]{-1, 1}, show(4).getPickerValue(), 0);
    }
}
