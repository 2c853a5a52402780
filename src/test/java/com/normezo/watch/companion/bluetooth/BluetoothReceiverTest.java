package com.normezo.watch.companion.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.normezo.watch.companion.event.BluetoothPairingConfirmEvent;
import com.normezo.watch.companion.event.BluetoothPairingUserConfirmedEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.solvodor.iwds.datatransactor.StandInWatch;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The system's pairing broadcasts, as the manifest's receiver answers them while a watch is bound. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String address, String extra, int value) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePasskeyRequestOfTheWatchBeingBoundIsShownAndTheBondsOutcomeTold() {
        TestObserver<Object> events = RxBus.get().toObservable().test();
        InitialState.BindingState.saveBindingDevice(StandInWatch.ADDRESS);
        String passkey = BluetoothDevice.EXTRA_PAIRING_VARIANT;
        // another device, another pairing variant: left alone
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, "11:22:33:44:55:66", passkey, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION);
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, StandInWatch.ADDRESS, passkey, BluetoothDevice.PAIRING_VARIANT_PIN);
        assertEquals(0, events.valueCount());

        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, StandInWatch.ADDRESS, passkey, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION);
        assertEquals(app.getString(R.string.bind_bt_pairing_request_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(events.values().get(0) instanceof BluetoothPairingConfirmEvent);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, StandInWatch.ADDRESS, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        assertTrue(((BluetoothPairingUserConfirmedEvent) events.values().get(1)).confirmed);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, StandInWatch.ADDRESS, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        assertFalse(((BluetoothPairingUserConfirmedEvent) events.values().get(2)).confirmed);
        InitialState.BindingState.clear();
    }
}
