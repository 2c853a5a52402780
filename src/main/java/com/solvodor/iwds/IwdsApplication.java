/*
 * Keeps the application context in a static field for code that has no context of its own. Its
 * initialize method builds the local device descriptor and hands it to the singleton
 * IwdsInitializer.
 */
package com.solvodor.iwds;

import android.app.Application;
import android.content.Context;

public class IwdsApplication extends Application {
    private DeviceDescriptor localDeviceDescriptor = null;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public DeviceDescriptor getLocalDeviceDescriptor() {
        return localDeviceDescriptor;
    }

    /**
     * Must run before anything reads getAppContext, since the context is only stored here; it
     * returns true whenever it completes.
     */
    protected final boolean initialize(int deviceClass, int deviceSubclass) {
        // A context is required for calling system methods and services.
        appContext = getApplicationContext();

        localDeviceDescriptor = new DeviceDescriptor(
                                                     "any",
                                                     "any",
                                                     deviceClass, deviceSubclass);

        IwdsInitializer.getInstance().initialize(localDeviceDescriptor);
        return true;
    }
}
