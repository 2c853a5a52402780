package com.normezo.watch.companion.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the unlock screen rests on: the phone's MIUI BLE service check that the app starts, and
 * the status tip that follows Bluetooth, the binding and the watch's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockStatusTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Device watch(boolean active) {
        return new Gson().fromJson("{\"address\":\"" + StandInWatch.ADDRESS + "\",\"active\":" + active + "}", Device.class);
    }

    @Test
    public void theMiuiServiceCheckRunsFromTheStartAndComesBack() {
        MiuiAPI api = MiuiAPI.getInstance(RuntimeEnvironment.getApplication());
        idle(0);
        assertTrue(api.isSupportMiuiNotify());
        api.onDestroy();
        assertFalse(api.isSupportMiuiNotify());
        idle(500);
        assertTrue(api.isSupportMiuiNotify());
    }

    @Test
    public void theTipFollowsBluetoothTheBindingAndTheConnection() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        final List<Boolean> shown = new ArrayList<>();
        BTStatusFragment fragment = BTStatusFragment.create(container.getId(), activity.getSupportFragmentManager().beginTransaction());
        fragment.setBLEStatusListener(new BLEStatueListenerAdapter() {
            public void onVisibleChange(boolean visible) { shown.add(visible); }
            public CharSequence getUnbindStr() { return "No watch bound"; }
        });
        idle(0);
        View tip = fragment.getView();
        TextView title = tip.findViewById(R.id.tip_title);
        assertEquals("Bluetooth is off", title.getText().toString());
        assertEquals("Turn on", ((TextView) tip.findViewById(R.id.tip_button)).getText().toString());

        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        activity.sendBroadcast(on);
        idle(0);
        assertEquals("No watch bound", title.getText().toString());

        DeviceManager.getManager(activity).save(watch(true));
        activity.sendBroadcast(on);
        idle(0);
        assertEquals("Connecting to the watch…", title.getText().toString());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.loading_parent).getVisibility());
        RxBus.get().post(new ConnectedEvent(StandInWatch.ADDRESS));
        assertEquals("Watch connected", title.getText().toString());
        idle(1500);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(Arrays.asList(true, false), shown);
        DeviceManager.getManager(activity).save(watch(false));
    }
}
