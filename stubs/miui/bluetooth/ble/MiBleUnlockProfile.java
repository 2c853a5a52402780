package miui.bluetooth.ble;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Stand-in for MIUI's unlock profile (miui.bluetooth.ble, a platform API of one phone maker, not
 * to be had here): once connected (ready) it takes the RSSI threshold at which the watch unlocks
 * the phone and keeps it; the platform's unlocks themselves never happen here.
 */
public class MiBleUnlockProfile extends MiBleProfile {
    public interface OnUnlockStateChangeListener {
        void onUnlocked(byte state);
    }

    private OnUnlockStateChangeListener listener;
    private int rssiThreshold;

    public MiBleUnlockProfile(Context context, String address, IProfileStateChangeCallback callback) {
        super(address, callback);
    }

    public void registerUnlockListener(OnUnlockStateChangeListener listener) {
        this.listener = listener;
    }

    public void unregisterUnlockListener() {
        listener = null;
    }

    /** false until the profile is ready. */
    public boolean setRssiThreshold(int rssi) {
        Log.d("MiBleUnlockProfile", "setRssiThreshold " + rssi + " ready " + isReady());
        if (!isReady()) {
            return false;
        }
        rssiThreshold = rssi;
        return true;
    }
}
