package com.normezo.watch.companion.ble.lostwarning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The lost warning as the app runs it: with the watch's setting on, the connected watch is verified
 * over GATT and its warning armed; a lost link is made again after 30 s; the watch's disconnect
 * ends it.
 */
@RunWith(NewProcessTestRunner.class)
public class BleLostWarningManagerTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app run (the watch link's events come from its own thread) until condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(10);
        }
    }

    private static boolean linked() {
        return DeviceManager.getManager(RuntimeEnvironment.getApplication()).getCurrentDevice().isConnected();
    }

    /** The watch at the far end of gatt offers its lost-warning service, its SOURCE holding content, and connects. */
    private static void offer(BluetoothGatt gatt, String content) {
        BluetoothGattService service = new BluetoothGattService(LostWarningConstant.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic source = new BluetoothGattCharacteristic(LostWarningConstant.SOURCE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        source.addDescriptor(new BluetoothGattDescriptor(LostWarningConstant.CHAC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        source.setValue(content.getBytes(StandardCharsets.UTF_8));
        service.addCharacteristic(source);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(source);
        shadowOf(gatt).notifyConnection(StandInWatch.ADDRESS);
    }

    private static List<BluetoothGatt> gatts() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.ADDRESS)).getBluetoothGatts();
    }

    /** Binds the stand-in watch and lets its link come up: no BLE link while the warning is off. */
    private static void linkWatchWithTheWarningOff() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch");
        ServiceHost.startTransportService();
        until(BleLostWarningManagerTest::linked);
        idle(10);
        assertEquals(0, gatts().size());
    }

    @Test
    public void theAppArmsTheVerifiedWatchAndLinksAgainAfterALoss() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserSettings.put(app.getContentResolver(), "normezo.watch.localonly.ble_lost_anti_lost", LostWarningConstant.STATE_OPEN);
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch");
        ServiceHost.startTransportService(); // the watch link comes up
        until(() -> gatts().size() == 1);
        List<BluetoothGatt> gatts = gatts();
        BluetoothGatt gatt = gatts.get(0);
        offer(gatt, StandInWatch.ADDRESS);
        idle(100);
        assertArrayEquals(LostWarningConstant.ENABLE_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // the BLE link is lost: it is tried again after 30 s
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        idle(29000);
        assertEquals(1, gatts.size());
        idle(1100);
        assertEquals(2, gatts.size());

        // the watch link drops: no more tries; it comes back: the phone's support goes to the watch, a new link
        StandInWatch.get().disconnect();
        until(() -> !linked());
        idle(40000);
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(1)).isClosed());
        StandInWatch.get().connect();
        assertTrue(ServiceHost.await(() -> StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID).stream().anyMatch(item ->
                String.valueOf(((TransportDataItem) item).getData().getString("UserSettings")).contains("phone_support_lost_warning"))));
        until(() -> gatts.size() == 3);
    }

    @Test
    public void eitherSettingTurnsItOnAndAnotherWatchsContentIsRefused() throws Exception {
        linkWatchWithTheWarningOff();

        BleLostWarningManager.get().onSettingsChanged(null, LostWarningConstant.STATE_OPEN);
        idle(10);
        assertEquals(1, gatts().size());
        offer(gatts().get(0), "11:22:33:44:55:66");
        idle(100);
        assertNull(shadowOf(gatts().get(0)).getLatestWrittenBytes());
        assertTrue(shadowOf(gatts().get(0)).isClosed());
        idle(30000);
        assertEquals(2, gatts().size());

        BleLostWarningManager.get().onSettingsChanged(LostWarningConstant.STATE_CLOSE, LostWarningConstant.STATE_CLOSE);
        idle(60000);
        assertEquals(2, gatts().size());
    }

    @Test
    public void theWarningTurnedOnAtTheWatchOpensTheBleLinkToIt() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        linkWatchWithTheWarningOff();

        DataBundle changed = new DataBundle();
        changed.putString("UserSettings", "{\"normezo.watch.localonly.ble_lost_anti_lost\":\"" + LostWarningConstant.STATE_OPEN + "\"}");
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem("com.normezo.watch.companion",
                "com.normezo.watch.companion.transport.SyncUserSettings", changed));
        until(() -> gatts().size() == 1);
        cloud.stop();
    }
}
