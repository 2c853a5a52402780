package miui.bluetooth.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.util.Log;

/**
 * Stand-in for MIUI's BLE device manager (miui.bluetooth.ble, a platform API of one phone maker,
 * not to be had here). It stands for a MIUI phone whose BLE service is up: createManager hands a
 * manager to the listener's onInit on the main thread, as the platform does once its service is
 * bound, and unbinding a watch succeeds.
 */
public class MiBleDeviceManager {
    /** The version of the platform's BLE service this stand-in reports. */
    public static final int SERVICE_VERSION = 2;

    public interface MiBleDeviceManagerListener {
        void onInit(MiBleDeviceManager manager);

        void onDestroy();
    }

    private MiBleDeviceManager() {
    }

    public static void createManager(Context context, final MiBleDeviceManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(new MiBleDeviceManager());
            }
        });
    }

    public int getServiceVersion() {
        return SERVICE_VERSION;
    }

    public boolean unbindDevice(String mac) {
        Log.d("MiBleDeviceManager", "unbindDevice " + mac);
        return true;
    }
}
