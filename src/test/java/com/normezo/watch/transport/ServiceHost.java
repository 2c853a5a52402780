package com.normezo.watch.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

/**
 * Does for DataTransportService what the system does and Robolectric does not: creates it, hands
 * it the start intents the app sent and answers the app's binds with its binder.
 */
public final class ServiceHost {
    private ServiceHost() {
    }

    public static DataTransportService startTransportService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<DataTransportService> controller = Robolectric.buildService(DataTransportService.class).create();
        ComponentName name = new ComponentName(app, DataTransportService.class);
        IBinder binder = controller.get().onBind(new Intent());
        for (Intent started : shadow.getAllStartedServices()) {
            if (name.equals(started.getComponent())) {
                controller.withIntent(started).startCommand(0, 0);
            }
        }
        shadow.setComponentNameAndServiceForBindService(name, binder);
        for (ServiceConnection connection : shadow.getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        return controller.get();
    }

    /** Runs the main looper until condition holds; false after 30 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
