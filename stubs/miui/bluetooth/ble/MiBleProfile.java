package miui.bluetooth.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MIUI's BLE profile base (miui.bluetooth.ble, a platform API of one phone maker, not
 * to be had here): a profile for one watch address that reports its state (0 disconnected, 4
 * ready) to its callback on the main thread.
 */
public class MiBleProfile {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_READY = 4;

    public interface IProfileStateChangeCallback {
        void onState(int state);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IProfileStateChangeCallback callback;
    private int state = STATE_DISCONNECTED;

    public MiBleProfile(String address, IProfileStateChangeCallback callback) {
        this.callback = callback;
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    public void connect() {
        setState(STATE_READY);
    }

    public void disconnect() {
        setState(STATE_DISCONNECTED);
    }

    private void setState(final int newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onState(newState);
            }
        });
    }
}
