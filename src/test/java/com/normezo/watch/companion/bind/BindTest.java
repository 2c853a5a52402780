package com.normezo.watch.companion.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitUserInfoTipActivity;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindScanQRActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindingTipActivity;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.DeviceMoreSettingActivity;
import com.normezo.watch.companion.ui.activity.DeviceStatusActivity;
import com.normezo.watch.companion.ui.activity.InitUserInfoGenderActivity;
import com.normezo.watch.companion.ui.activity.InitUserInfoNicknameActivity;
import com.normezo.watch.companion.ui.activity.InitUserInfoBirthdayActivity;
import com.normezo.watch.companion.ui.activity.InitUserInfoHeightActivity;
import com.normezo.watch.companion.ui.activity.InitUserInfoWeightActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(NewProcessTestRunner.class)
public class BindTest {
    private static final String UUID = DataTransportService.TRANSACTOR_UUID;
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInWatch watch = StandInWatch.get();
    private DeviceInitBindActivity bindScreen;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceHost.startTransportService();
    }

    /** Starts the next activity the app started, skipping others before it, as the system would. */
    private <T extends Activity> T next(Class<T> expected) {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (expected.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildActivity(expected, started).setup().get();
            }
        }
        throw new AssertionError("not started: " + expected.getName());
    }

    /** Taps bind, goes on from the binding tip and types address into the scan. */
    private void scan(String address) {
        bindScreen.findViewById(R.id.everest_bind).performClick();
        next(DeviceBindingTipActivity.class).findViewById(R.id.tip_button).performClick();
        DeviceBindScanQRActivity scan = next(DeviceBindScanQRActivity.class);
        ((EditText) scan.findViewById(R.id.qr_text)).setText(address);
        scan.findViewById(R.id.qr_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the bind to the transport service comes back
    }

    /** Waits for what the app sent the watch under action. */
    private TransportDataItem atWatch(final String action) throws InterruptedException {
        return (TransportDataItem) watch.awaitReceived(UUID, data -> data instanceof TransportDataItem
                && action.equals(((TransportDataItem) data).getAction()), 5000);
    }

    @Test
    public void aNewUserLogsInSetsTheProfileAndBindsOnlyTheScannedWatch() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_xiaomi).performClick();
        assertTrue(ServiceHost.await(login::isFinishing));
        next(InitUserInfoTipActivity.class).findViewById(R.id.tip_button).performClick();
        Activity step = next(InitUserInfoNicknameActivity.class);
        ((EditText) step.findViewById(R.id.edit_text)).setText("Ann");
        step.findViewById(R.id.next).performClick();
        step = next(InitUserInfoGenderActivity.class);
        step.findViewById(R.id.female).performClick();
        step.findViewById(R.id.next).performClick();
        next(InitUserInfoBirthdayActivity.class).findViewById(R.id.next).performClick();
        next(InitUserInfoHeightActivity.class).findViewById(R.id.next).performClick();
        next(InitUserInfoWeightActivity.class).findViewById(R.id.finish).performClick();
        bindScreen = next(DeviceInitBindActivity.class);

        // another watch's address: the watch on the link is not bound
        scan("11:22:33:44:55:66");
        assertNotNull(atWatch(SyncDeviceInfoHelper.ACTION));
        DataBundle info = new DataBundle();
        info.putString("Address", StandInWatch.ADDRESS);
        info.putString("ExtraInfo", "{\"cpuId\":\"CPU-1\"}");
        watch.send(UUID, new TransportDataItem("com.normezo.watch.companion", SyncDeviceInfoHelper.ACTION, info));
        assertTrue(ServiceHost.await(() -> InitialState.BindingState.failCode() == BindHelper.STATE_FAIL_NOT_SCANNED));
        assertFalse(DeviceManager.getManager(app).hasBoundDevice());
        assertFalse(bindScreen.isFinishing());

        // the stand-in watch's address, as its QR code gives it
        scan(StandInWatch.ADDRESS);
        watch.send(UUID, new TransportDataItem("com.normezo.watch.companion", SyncDeviceInfoHelper.ACTION, info));
        assertTrue(ServiceHost.await(() -> bindScreen.isFinishing()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StandInWatch.ADDRESS, DeviceManager.getManager(app).getCurrentDevice().address());
        signedIn.stop();
    }

    @Test
    public void aWatchIsBoundFromTheBindScreenShownOnItsStatusScreenAndUnbound() throws Exception {
        final SignedInCloud signedIn = SignedInCloud.start();
        bindScreen = Robolectric.buildActivity(DeviceInitBindActivity.class).setup().get();
        scan(StandInWatch.ADDRESS);
        assertNotNull(atWatch(SyncDeviceInfoHelper.ACTION));
        DataBundle info = new DataBundle();
        info.putString("Address", StandInWatch.ADDRESS);
        info.putString("SN", "SN-1");
        info.putString("ModelNumber", "Amazfit Sports Watch 2");
        info.putString("BuildNumber", "everest-1.3.5a");
        info.putString("ExtraInfo", "{\"hmModel\":\"A1609\",\"hmBuildNum\":135,\"cpuId\":\"CPU-1\",\"v\":1}");
        watch.send(UUID, new TransportDataItem("com.normezo.watch.companion", SyncDeviceInfoHelper.ACTION, info));

        // bound: the main device, connected, in the cloud; the bind screen gives way to the main page
        assertTrue(ServiceHost.await(() -> bindScreen.isFinishing()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Device device = DeviceManager.getManager(app).getCurrentDevice();
        assertEquals("CPU-1", device.getCpuId());
        assertTrue(device.isConnected());
        assertEquals("CPU-1", signedIn.call(() -> DeviceBindAPI.getDevices(app)).devices.get(0).getDeviceId());
        assertNotNull(atWatch("com.normezo.watch.companion.transport.SyncUID"));

        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class,
                new Intent().putExtra("Device", StandInWatch.ADDRESS)).setup().get();
        assertEquals("Connected", ((TextView) status.findViewById(R.id.connect_state)).getText().toString());
        assertEquals("Version: 1.3.5a", ((TextView) status.findViewById(R.id.version_info)).getText().toString());

        status.findViewById(R.id.setting_more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        DeviceMoreSettingActivity moreScreen = Robolectric.buildActivity(DeviceMoreSettingActivity.class, more).setup().get();
        moreScreen.findViewById(R.id.setting_unbind).performClick();
        moreScreen.getFragmentManager().executePendingTransactions();
        AlertDialogFragment confirm = (AlertDialogFragment) moreScreen.getFragmentManager().findFragmentByTag("UnbindConfirm");
        confirm.getView().findViewById(com.normezo.watch.companion.R.id.dialog_btn_confirm).performClick();

        // the watch is told to reset, the cloud and the app forget it, the main page shows again
        assertTrue(atWatch("com.normezo.watch.companion.transport.Unbind").getData().getBoolean("ResetDevice"));
        assertTrue(ServiceHost.await(() -> !DeviceManager.getManager(app).hasBoundDevice()));
        assertTrue(signedIn.call(() -> DeviceBindAPI.getDevices(app)).devices.isEmpty());
        assertTrue(ServiceHost.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
        }));
        signedIn.stop();
    }

    @Test
    public void whenTheWatchDoesNotAnswerTheBindingFailsAndNothingIsBound() throws Exception {
        bindScreen = Robolectric.buildActivity(DeviceInitBindActivity.class).setup().get();
        scan(StandInWatch.ADDRESS);
        assertNotNull(atWatch(SyncDeviceInfoHelper.ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BindHelper.ANSWER_TIMEOUT_MS));
        assertFalse(DeviceManager.getManager(app).hasBoundDevice());
        assertFalse(bindScreen.isFinishing());
        // a later answer binds nothing
        DataBundle info = new DataBundle();
        info.putString("Address", StandInWatch.ADDRESS);
        watch.send(UUID, new TransportDataItem("com.normezo.watch.companion", SyncDeviceInfoHelper.ACTION, info));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceManager.getManager(app).hasBoundDevice());
    }
}
