/*
 * Lazily created singleton that obtains a MiBleDeviceManager asynchronously and records whether
 * the service version is at least 2. init posts a message to a Handler, whose handling calls
 * createManager with the application context, and the manager then calls back onInit or onDestroy.
 * The manager reference and the supported flag are shared between those callbacks and the public
 * queries, and each of these methods locks on this while reading or changing them. After a manager
 * that was supported is destroyed, creation is retried after 500 ms.
 */
package com.normezo.watch.companion.unlock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.normezo.watch.util.Log;

import java.lang.ref.WeakReference;

import miui.bluetooth.ble.MiBleDeviceManager;

/**
 * Function: MIUI API to check if device support MIUI notification.
 *
 */
public class MiuiAPI implements MiBleDeviceManager.MiBleDeviceManagerListener {

    private MiBleDeviceManager manager = null;

    private boolean supported;

    private final Handler handler;

    /**
     * Taken from the first getInstance call only; contexts passed to later calls are ignored.
     */
    private static Context appContext = null;

    private static MiuiAPI instance = null;

    static class CreateManagerHandler extends Handler {

        /**
         * Weak reference, so a queued message does nothing once the instance has been collected.
         */
        private final WeakReference<MiuiAPI> managerRef;

        public CreateManagerHandler(MiuiAPI manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MiuiAPI manager = managerRef.get();
            if (manager != null) {
                switch (msg.what) {
                    case MSG_CREATE_MIUI_MANAGER:
                        manager.createMiuiManager();
                        break;
                }

            }
        }
    }

    private MiuiAPI() {
        supported = false;
        // The Handler binds to the calling thread's Looper, so the first getInstance call must
        // happen on a thread that has one.
        handler = new CreateManagerHandler(this);
    }

    private static final int MSG_CREATE_MIUI_MANAGER = 1;

    private void createMiuiManager() {
        Log.i("MiuiAPI", "MSG_CREATE_MIUI_MANAGER");
        MiBleDeviceManager.createManager(appContext, this);
    }

    private boolean checkServiceVersion() {
        if (manager == null) {
            Log.d("MiuiAPI", "mManager is null!!!");
            return false;
        }
        boolean isSupport = false;
        try {
            final int version = manager.getServiceVersion();
            Log.d("MiuiAPI", "isSupportMiuiNotify version:" + version);
            // Any exception thrown while reading the version leaves the result as unsupported.
            isSupport = version >= 2;
        } catch (Throwable e) {
            Log.d("MiuiAPI", e.getMessage());
        }
        return isSupport;
    }

    public static MiuiAPI getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new MiuiAPI();
        }
        return instance;
    }

    public void init() {
        Log.d("MiuiAPI", "init");
        handler.sendEmptyMessage(MSG_CREATE_MIUI_MANAGER);
    }

    /**
     * get whether device support MIUI notification.
     */
    public boolean isSupportMiuiNotify() {
        synchronized (this) {
            return supported;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            Log.d("MiuiAPI", "MiBleDeviceManager onDestroy!");
            manager = null;
            if (supported) {
                // Removes any queued create before scheduling a new one, which leaves a single
                // retry pending. A manager that was not supported is not retried.
                handler.removeMessages(MSG_CREATE_MIUI_MANAGER);
                handler.sendEmptyMessageDelayed(MSG_CREATE_MIUI_MANAGER, 500);
            }
            supported = false;
        }
    }

    @Override
    public void onInit(MiBleDeviceManager manager) {
        synchronized (this) {
            Log.d("MiuiAPI", "MiBleDeviceManager onInit!");
            this.manager = manager;
            supported = checkServiceVersion();
            if (supported) {
                // A usable manager is now held, so any queued creation is dropped.
                handler.removeMessages(MSG_CREATE_MIUI_MANAGER);
            }
        }
    }

    /**
     * unbind device with given device address.
     *
     * @param mac device hardware address
     */
    public boolean unbindDevice(String mac) {
        synchronized (this) {
            Log.d("MiuiAPI", "unbindDevice:" + mac);
            if (manager != null) {
                try {
                    // Returns false when there is no manager or when the call throws.
                    return manager.unbindDevice(mac);
                } catch (Throwable e) {
                    Log.d("MiuiAPI", e.getMessage());
                    // ignore the exception
                }
            } else {
                Log.d("MiuiAPI", "mManager is null!!!");
            }
            return false;
        }
    }

}
