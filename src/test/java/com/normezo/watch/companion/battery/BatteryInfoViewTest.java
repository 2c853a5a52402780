package com.normezo.watch.companion.battery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.companion.battery.bean.BatteryInfo;
import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BatteryInfoView view = (BatteryInfoView) LayoutInflater.from(activity)
            .inflate(R.layout.view_battery_info, null);

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int iconColor() {
        return ((ColorDrawable) ((ImageView) view.findViewById(R.id.battery_icon)).getDrawable().getCurrent()).getColor();
    }

    private static BatteryInfo info(int level, boolean charging) {
        BatteryInfo info = new BatteryInfo();
        info.setBatteryLevel(level);
        info.setBatteryCharging(charging);
        info.setBatteryIntervalDay(3);
        info.setBatteryChargingTime(Long.MIN_VALUE);
        return info;
    }

    @Test
    public void showsTheWatchsBatteryAsItIsGiven() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind("AA:00", true, "A1609", "Amazfit Sports Watch 2");
        view.checkShowHideState(activity);
        view.onDeviceConnected();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Reading the battery…", text(R.id.battery_info_tips));
        assertEquals(activity.getColor(R.color.battery_low), iconColor());

        view.updateBatteryViews(activity, info(80, false));
        assertEquals(View.GONE, view.findViewById(R.id.battery_info_tips).getVisibility());
        assertEquals("Battery: 80%", text(R.id.available_battery_info));
        assertEquals(BatteryInfoHelper.formatBatteryIntervalText(activity, 3, Long.MIN_VALUE),
                text(R.id.last_charging_days_counter));
        assertEquals(activity.getColor(R.color.battery_high), iconColor());

        view.updateBatteryViews(activity, info(40, true));
        assertEquals("Charging", text(R.id.last_charging_days_counter));
        view.onDeviceDisconnected();
        assertEquals("The watch is not connected", text(R.id.battery_info_tips));
        assertEquals(View.GONE, view.findViewById(R.id.battery_info_area).getVisibility());
    }

    @Test
    public void withoutABoundWatchItIsHiddenAndKeepsItsContent() throws Exception {
        BoundDevices.fresh();
        view.checkShowHideState(activity);
        assertEquals(View.GONE, view.getVisibility());
        view.onDeviceConnected();
        view.updateBatteryViews(activity, info(80, false));
        assertEquals("Reading the battery…", text(R.id.battery_info_tips));
    }
}
