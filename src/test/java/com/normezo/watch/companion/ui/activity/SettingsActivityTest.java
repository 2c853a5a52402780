package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.settings.SettingFeedbackActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcessTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignedInCloud signedIn;
    private SettingsActivity hub;

    @Before
    public void setUp() throws Exception {
        signedIn = SignedInCloud.start();
        InitialState.setLogined(true);
        Device watch = new Device("66:55:44:33:22:11", 1L);
        watch.setActive(true);
        DeviceManager.getManager(app).save(watch, true);
        hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void pressInDialog(String tag, int button) {
        hub.getFragmentManager().executePendingTransactions();
        Fragment dialog = hub.getFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(button).performClick();
    }

    /** Waits until login is the next screen started. */
    private boolean loginStarts() throws Exception {
        return ServiceHost.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && LoginActivity.class.getName().equals(started.getComponent().getClassName());
        });
    }

    @Test
    public void theHubOpensItsScreensAndLoggingOutClearsTheAccountAndReturnsToLogin() throws Exception {
        int[] rows = {R.id.setting_notification, R.id.setting_feedback, R.id.setting_system_permission, R.id.to_setting_unit};
        Class<?>[] screens = {NotificationSettingActivity.class, SettingFeedbackActivity.class,
                SystemPermissionActivity.class, SetUnitActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        hub.findViewById(R.id.setting_logout).performClick();
        pressInDialog("LogoutConfirm", com.normezo.watch.companion.R.id.dialog_btn_confirm);
        assertTrue(loginStarts());
        assertTrue(InitialState.isNeedLogin());
        assertFalse(DeviceManager.getManager(app).hasBoundDevice());
        signedIn.stop();
    }

    @Test
    public void whenTheDataCannotBeSyncedLoggingOutAsksFirstAndStillEndsAtLogin() throws Exception {
        // a setting the cloud has not got yet, and no cloud to take it
        NotificationManager.getManager(app).setScreenOnIgnore(true);
        signedIn.cloud.stop();
        hub.findViewById(R.id.setting_logout).performClick();
        pressInDialog("LogoutConfirm", com.normezo.watch.companion.R.id.dialog_btn_confirm);
        assertTrue(ServiceHost.await(() -> hub.getFragmentManager().findFragmentByTag("SyncFailedTip") != null));
        assertFalse(InitialState.isNeedLogin());
        pressInDialog("SyncFailedTip", com.normezo.watch.companion.R.id.dialog_btn_confirm);
        assertTrue(loginStarts());
        assertTrue(InitialState.isNeedLogin());
    }
}
