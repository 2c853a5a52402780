package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.DeviceMainSwitchEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /** Each row as "name, connection, main tag shown". */
    private static String rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(", ")
                    .append(((TextView) row.findViewById(R.id.connection_status)).getText()).append(", ")
                    .append(row.findViewById(R.id.main_device_tag).getVisibility() == View.VISIBLE).append("; ");
        }
        return rows.toString();
    }

    @Test
    public void listsEveryBoundWatchAndReloadsOnConnectionMainAndBoundChanges() throws Exception {
        DeviceManager manager = BoundDevices.fresh();
        BoundDevices.bind("AA:00", true, "A1609", "Amazfit Sports Watch 2");
        BoundDevices.bind("BB:00", false, "A1602", "Amazfit Sports Watch");
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.device_list);
        assertEquals("Amazfit Sports Watch 2, Disconnected, true; Amazfit Sports Watch, Disconnected, false; ",
                rows(list));

        manager.setConnected("AA:00", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Amazfit Sports Watch 2, Connected, true; Amazfit Sports Watch, Disconnected, false; ",
                rows(list));

        BoundDevices.bind("AA:00", false, "A1609", "Amazfit Sports Watch 2");
        BoundDevices.bind("BB:00", true, "A1602", "Amazfit Sports Watch");
        RxBus.get().post(new DeviceMainSwitchEvent("BB:00"));
        assertEquals("Amazfit Sports Watch 2, Connected, false; Amazfit Sports Watch, Disconnected, true; ",
                rows(list));

        activity.getSharedPreferences("devices", 0).edit().remove("BB:00").commit();
        RxBus.get().post(new DeviceUnboundEvent());
        assertEquals("Amazfit Sports Watch 2, Connected, false; ", rows(list));
    }
}
