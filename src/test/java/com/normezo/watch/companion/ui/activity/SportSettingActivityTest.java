package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.intervalrun.ui.IntervalTrainingActivity;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportSettingActivityTest {

    /** Opens the settings as DeviceStatusActivity does, for the device at address. */
    private static SportSettingActivity open(String address) {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("Device", address);
        return Robolectric.buildActivity(SportSettingActivity.class, intent).setup().get();
    }

    @Test
    public void settingsOfTheChosenDeviceOpenItemSortAndIntervalTrainingWhereTheRomHasIt() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind("11:22:33:44:55:66", true, DeviceUtil.MODEL_HUANGHE, "Amazfit Sports Watch");
        BoundDevices.bind("66:55:44:33:22:11", false, DeviceUtil.MODEL_EVEREST, "Amazfit Sports Watch 2");

        SportSettingActivity pace = open("11:22:33:44:55:66");
        assertEquals(View.GONE, pace.findViewById(R.id.interval_training).getVisibility());
        pace.findViewById(R.id.sport_sort).performClick();
        Intent sort = shadowOf(pace).getNextStartedActivity();
        assertEquals(SportSortV2Activity.class.getName(), sort.getComponent().getClassName());
        assertEquals(DeviceUtil.MODEL_HUANGHE, sort.getStringExtra(SportItemSortActivity.KEY_DEVICE_MODEL));
        assertFalse(sort.getBooleanExtra(SportItemSortActivity.KEY_SUPPORT_HIDE, true));

        // the other, not the main, watch supports interval training
        SportSettingActivity everest = open("66:55:44:33:22:11");
        View interval = everest.findViewById(R.id.interval_training);
        assertEquals(View.VISIBLE, interval.getVisibility());
        interval.performClick();
        assertEquals(IntervalTrainingActivity.class.getName(),
                shadowOf(everest).getNextStartedActivity().getComponent().getClassName());
    }
}
