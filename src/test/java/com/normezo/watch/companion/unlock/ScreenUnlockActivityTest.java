package com.normezo.watch.companion.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Screen unlock on a MIUI phone: the password step, then with a password the switch and the
 * distance, the unlock profile connected; the switch goes to the watch, the distance is kept.
 */
@RunWith(NewProcessTestRunner.class)
public class ScreenUnlockActivityTest {

    @Test
    public void setThePasswordThenTurnOnUnlockAndTuneTheDistance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        BoundDevices.fresh().setConnected(StandInWatch.ADDRESS, true);
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch");
        ServiceHost.startTransportService();
        Box.putWatchRandomAddress("7A:55:44:33:22:11");
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(false);
        ActivityController<ScreenUnlockActivity> controller = Robolectric.buildActivity(ScreenUnlockActivity.class).setup();
        ScreenUnlockActivity screen = controller.get();
        assertTrue(screen.findViewById(R.id.set_unlock_screen_password_layout).isEnabled());
        assertFalse(screen.findViewById(R.id.set_watch_unlock_layout).isEnabled());
        screen.findViewById(R.id.set_unlock_screen_password_layout).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.settings.MiuiSecurityBluetoothSettings", settings.getComponent().getClassName());

        // back from the phone's settings with a password: the switch and the distance
        shadowOf(keyguard).setIsKeyguardSecure(true);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_open_layout).getVisibility());
        assertEquals(1, UnlockUtil.readScreenUnlockEnable(screen));
        TextView distance = (TextView) screen.findViewById(R.id.distance_tv);
        assertEquals("Middle", distance.getText().toString());
        assertFalse(Box.getSetRssiNeeded());

        screen.findViewById(R.id.enable_watch_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag("")).getDialog()
                .findViewById(R.id.dialog_btn_confirm).performClick();
        assertTrue(ServiceHost.await(() -> UnlockUtil.readIsUnlockUserOn(screen)));
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID, item ->
                "{\"EnableUnlockMIUI\":1}".equals(((TransportDataItem) item).getData().getString("ExtraInfo")), 5000));

        screen.findViewById(R.id.unlock_distance_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView distances = (ListView) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("unlcok distance setting")).getChildFragmentManager()
                .findFragmentById(com.normezo.watch.companion.R.id.dialog_content_msg).getView();
        assertEquals(1, distances.getCheckedItemPosition());
        distances.performItemClick(null, 0, 0);
        assertEquals("Near", distance.getText().toString());
        assertEquals(1, screen.getUnlockType());
    }
}
