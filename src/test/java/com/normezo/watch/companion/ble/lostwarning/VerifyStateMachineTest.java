package com.normezo.watch.companion.ble.lostwarning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.VerifyCallback;

/**
 * VerifyStateMachine against the watch's lost-warning GATT service (Robolectric's GATT shadows):
 * it verifies what the watch gives, writes perform requests, and resets on loss, failure or
 * time-out.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyStateMachineTest {
    private static final String TOKEN = "watch-token";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<Integer> mStates = new ArrayList<>();
    private final List<Boolean> mPerformed = new ArrayList<>();
    private BluetoothDevice mWatch;
    private VerifyStateMachine mMachine;

    @Before
    public void setUp() {
        mWatch = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(StandInWatch.ADDRESS);
        mMachine = new VerifyStateMachine(mContext);
        mMachine.setVerifyCallback(new VerifyCallback() {
            public void onStateChanged(int state) { mStates.add(state); }
            public boolean verify(String content) { return TOKEN.equals(content); }
            public void onPerformDone(boolean success) { mPerformed.add(success); }
        });
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The watch's lost-warning service, its SOURCE characteristic holding source. */
    private static BluetoothGattService service(String source) {
        BluetoothGattService service = new BluetoothGattService(LostWarningConstant.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(LostWarningConstant.SOURCE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(LostWarningConstant.CHAC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(source == null ? null : source.getBytes(StandardCharsets.UTF_8));
        service.addCharacteristic(characteristic);
        return service;
    }

    /** Asks the machine to connect and lets the watch (offering service, if any) accept. */
    private BluetoothGatt connect(BluetoothGattService service) {
        assertEquals(VerifyStateMachine.CONN_DEV_SUCCESS, mMachine.connectDevice(mWatch));
        idle(10);
        List<BluetoothGatt> gatts = shadowOf(mWatch).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        if (service != null) {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(LostWarningConstant.SOURCE));
        }
        shadowOf(gatt).notifyConnection(StandInWatch.ADDRESS);
        idle(10);
        return gatt;
    }

    @Test
    public void verifiesTheWatchPerformsAndReportsItsLoss() {
        BluetoothGatt gatt = connect(service(TOKEN));
        idle(31000);
        assertEquals(3, mMachine.getState());

        mMachine.verifyPerform(LostWarningConstant.ACTION_REQUEST_PERFORM);
        idle(10);
        assertArrayEquals(LostWarningConstant.ENABLE_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(Arrays.asList(true), mPerformed);

        // the watch goes out of reach
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        idle(10);
        assertEquals(Arrays.asList(1, 2, 3, 3, 1, 2), mStates);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void resetsWhenTheWatchClosesTheLinkCleanly() {
        BluetoothGatt gatt = connect(service(TOKEN));
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(10);
        assertEquals(2, mMachine.getState());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void resetsOnEachTimeOutAndOnAFailedVerify() {
        // no connection within 10 s; meanwhile no second connect
        assertEquals(VerifyStateMachine.CONN_DEV_SUCCESS, mMachine.connectDevice(mWatch));
        idle(10);
        assertEquals(VerifyStateMachine.CONN_FAILED_STATE_ERR, mMachine.connectDevice(mWatch));
        idle(9980);
        assertEquals(3, mMachine.getState());
        idle(20);
        assertEquals(2, mMachine.getState());
        // services not discovered within 30 s
        connect(null);
        idle(29900);
        assertEquals(3, mMachine.getState());
        idle(100);
        assertEquals(2, mMachine.getState());
        // SOURCE not read within 2 s
        connect(service(null));
        idle(1900);
        assertEquals(3, mMachine.getState());
        idle(100);
        assertEquals(2, mMachine.getState());
        // another watch's content
        connect(service("someone else"));
        assertEquals(2, mMachine.getState());
    }
}
