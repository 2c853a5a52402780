package com.normezo.watch.companion.bind;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.DeviceBoundEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * The bound watches' part of the app: which one is the main (active) device, the watch link to
 * it, and adding and removing bindings.
 */
public final class BindUtil {
    private static final String TAG = "Bind-Util";

    private BindUtil() {
    }

    private static Transporter transporter(Context context) {
        return Transporter.get(context, "com.normezo.watch.companion");
    }

    /** Joins the watch link for the main device and keeps its info up to date. */
    public static void connectCurrentDevice(Context context) {
        transporter(context).connectTransportService();
        SyncDeviceInfoHelper.getHelper(context);
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = manager.getCurrentDevice();
        if (device != null && manager.isChannelAvailable(DeviceUtil.UNKNOWN_DID)) {
            manager.setConnected(device.address(), true);
        }
    }

    /** Marks the watch at address as not connected. */
    public static void disconnectDevice(Context context, String address) {
        disconnectDevice(context, address, false);
    }

    /** Marks the watch at address as not connected; with leaveLink the watch link is left too. */
    public static void disconnectDevice(Context context, String address, boolean leaveLink) {
        Log.d(TAG, "Disconnect : " + address + ", leave link : " + leaveLink);
        DeviceManager.getManager(context).setConnected(address, false);
        if (leaveLink) {
            transporter(context).disconnectTransportService();
        }
    }

    /** Drops every bound watch's connection and leaves the watch link (logout). */
    public static void disconnectAllDevices(Context context) {
        for (Device device : DeviceManager.getManager(context).getAll()) {
            DeviceManager.getManager(context).setConnected(device.address(), false);
        }
        transporter(context).disconnectTransportService();
    }

    /**
     * Makes the watch at address the main device and every other one not; the choice is kept in
     * the user settings, so that another phone picks the same main device (activeLastMainDevice).
     */
    public static void switchMainDevice(Context context, String address) {
        DeviceManager manager = DeviceManager.getManager(context);
        if (manager.find(address) == null) {
            Log.w(TAG, "No device to switch to : " + address);
            return;
        }
        for (Device device : manager.getAll()) {
            device.setActive(device.address().equals(address));
            manager.save(device);
        }
        UserSettings.put(context.getContentResolver(), UserSettingsKeys.KEY_DEVICE_MAIN, address);
    }

    /**
     * Makes a main device after the bindings came from the cloud: the one the user settings name,
     * else the one bound last.
     */
    public static void activeLastMainDevice(Context context) {
        DeviceManager manager = DeviceManager.getManager(context);
        String main = UserSettings.get(context.getContentResolver(), UserSettingsKeys.KEY_DEVICE_MAIN);
        if (manager.find(main) == null) {
            main = null;
            long last = -1;
            for (Device device : manager.getAll()) {
                if (device.bindTimestamp() > last) {
                    last = device.bindTimestamp();
                    main = device.address();
                }
            }
        }
        if (main != null) {
            switchMainDevice(context, main);
        }
    }

    /** Stores a newly bound watch as the main device, connected, and tells the app. */
    static void addBoundDevice(Context context, Device device) {
        DeviceManager manager = DeviceManager.getManager(context);
        manager.save(device);
        switchMainDevice(context, device.address());
        manager.setConnected(device.address(), true);
        RxBus.get().post(new DeviceBoundEvent());
    }

    /**
     * Forgets the watch at address; when it was the main device the one bound last takes its
     * place. Tells the app with a DeviceUnboundEvent.
     */
    static void removeBoundDevice(Context context, String address) {
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = manager.find(address);
        manager.remove(address);
        if (device != null && device.isActive()) {
            UserSettings.put(context.getContentResolver(), UserSettingsKeys.KEY_DEVICE_MAIN, "");
            activeLastMainDevice(context);
        }
        Log.i(TAG, "Unbound : " + address);
        RxBus.get().post(new DeviceUnboundEvent());
    }

    /**
     * Unbinds the main device without the watch (it was bound by another phone, or reset): the
     * cloud forgets the binding, then the app.
     */
    public static void unbindCurrentDevice(Activity activity) {
        final Context context = activity.getApplicationContext();
        final Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device == null) {
            return;
        }
        Rx.io(new Runnable() {
            @Override
            public void run() {
                DeviceBindAPI.deleteDeviceBindInfo(context, device.getCpuId());
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        removeBoundDevice(context, device.address());
                    }
                });
            }
        }).safeSubscribe();
    }

    /** Tells the user the watch was reset; acknowledging unbinds it. */
    public static void showDeviceResetTipDialog(final FragmentActivity activity) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
        dialog.setMessage(activity.getString(R.string.device_reset_tip));
        dialog.setNeutral(activity.getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unbindCurrentDevice(activity);
            }
        });
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "DeviceReset");
    }
}
