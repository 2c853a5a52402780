package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.companion.ble.lostwarning.LostWarningConstant;
import com.normezo.watch.companion.ble.lostwarning.VerifyStateMachine;
import com.normezo.watch.util.Log;

/**
 * The phone's side of the watch's lost warning (BleLostWarningManager runs one while the warning
 * is on): it keeps a BLE link to the watch through a VerifyStateMachine, takes the link only when
 * the watch gives its own address in the SOURCE characteristic, and then asks the watch to perform
 * (arm) its warning, which the watch gives when that link is lost. Whenever the link is down it
 * connects again, at once the first time, after the retry interval later on.
 */
public class LostWarningMonitor {
    private static final String TAG = "LostWarningMonitor";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VerifyStateMachine machine;
    private String address;
    private long retryMs;
    private boolean firstConnect;

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (machine != null && adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                Log.d(TAG, "connect " + address + ": " + machine.connectDevice(adapter.getRemoteDevice(address)));
            }
        }
    };

    private final VerifyCallback callback = new VerifyCallback() {
        @Override
        public void onStateChanged(int state) {
            Log.d(TAG, "state " + state);
            // 2: unconnected, after the start or a reset (the link lost, failed or not verified)
            if (state == 2 && machine != null) {
                handler.postDelayed(connect, firstConnect ? 0 : retryMs);
                firstConnect = false;
            }
        }

        @Override
        public boolean verify(String content) {
            boolean ours = machine != null && address.equalsIgnoreCase(content);
            Log.d(TAG, "verify " + content + ": " + ours);
            if (ours) {
                machine.verifyPerform(LostWarningConstant.ACTION_REQUEST_PERFORM);
            }
            return ours;
        }

        @Override
        public void onPerformDone(boolean success) {
            Log.d(TAG, "lost warning armed on the watch: " + success);
        }
    };

    public LostWarningMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Keeps the link to the watch at address, trying again retryMs after each loss. */
    public void start(long retryMs, String address) {
        Log.d(TAG, "start " + address);
        this.retryMs = retryMs;
        this.address = address;
        firstConnect = true;
        machine = new VerifyStateMachine(context);
        machine.setVerifyCallback(callback);
    }

    /** Drops the link; a link still being made is refused at its verification. */
    public void stop() {
        Log.d(TAG, "stop");
        handler.removeCallbacks(connect);
        if (machine != null) {
            machine.destroy();
            machine = null;
        }
    }
}
