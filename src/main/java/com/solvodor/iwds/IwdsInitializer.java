/*
 * Performs one-time native setup: for a matching device type it creates a partial wake lock, then
 * loads the native library and calls nativeInit before classInitNative. The wake lock lives in
 * static fields so acquireWakeLock works without an instance.
 */
package com.solvodor.iwds;

import android.content.Context;
import android.os.PowerManager;

public class IwdsInitializer {
    private static IwdsInitializer instance;

    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;

    private IwdsInitializer() {
    }

    public static IwdsInitializer getInstance() {
        if (instance == null)
            instance = new IwdsInitializer();
        return instance;
    }

    private static final native void nativeInit(DeviceDescriptor localDeviceDescriptor,
            boolean isDebug);

    private static final native void classInitNative();

    public void initialize(DeviceDescriptor localDeviceDescriptor) {

        // Only device class 0 with sub class 1 uses a wake lock.
        if (localDeviceDescriptor.devClass == 0
                && localDeviceDescriptor.devSubClass == 1) {
            // Relies on IwdsApplication having stored the context first.
            powerManager = (PowerManager) IwdsApplication.getAppContext().getSystemService(
                    Context.POWER_SERVICE);
            if (powerManager != null)
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "UniconnServer");
        }

        // Load library immediately after setup.
        System.loadLibrary("iwds");
        nativeInit(localDeviceDescriptor, true);
        classInitNative();
    }

    /**
     * Returns false when there is no wake lock; if the lock is already held it returns true
     * without re-acquiring, so timeout only applies to a new acquire.
     */
    public static boolean acquireWakeLock(int timeout) {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                return true;

            wakeLock.acquire(timeout);
            return true;
        }
        return false;
    }
}
