package com.sogou.map.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sogou location SDK's client (not to be had): fixes come from Android's
 * LocationManager, from the GPS and network providers that are on, every interval ms, on the main
 * thread, each with its address from Android's Geocoder (none when it finds none). Key, strategy,
 * extra and properties change nothing here. Errors: 1 when the app may not use location, 2 when
 * no provider is on.
 */
public class SGLocClient {
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_NO_PROVIDER = 2;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SGLocListener> locListeners = new ArrayList<>();
    private final List<SGErrorListener> errorListeners = new ArrayList<>();
    private int interval = -1;
    private boolean watching;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final SGLocation fix = new SGLocation(location, findAddress(location));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (SGLocListener locListener : new ArrayList<>(locListeners)) {
                                locListener.onLocationUpdate(fix);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public SGLocClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setKey(String key) {
    }

    public void setStrategy(int strategy) {
    }

    public void setExtra(int extra) {
    }

    public void setProp(String name, String value) {
    }

    public void addLocListener(SGLocListener listener) {
        locListeners.add(listener);
    }

    public void addErrorListener(SGErrorListener listener) {
        errorListeners.add(listener);
    }

    public void clearLocListener() {
        locListeners.clear();
    }

    public void clearErrorListener() {
        errorListeners.clear();
    }

    /** Starts the fixes, every interval ms. */
    public void watchLocation(int interval) {
        this.interval = interval;
        request();
    }

    /** Stops the fixes. */
    public void clearWatch() {
        interval = -1;
        manager.removeUpdates(listener);
        watching = false;
    }

    /** Holds the fixes back until resume. */
    public void pause() {
        manager.removeUpdates(listener);
        watching = false;
    }

    public void resume() {
        if (interval >= 0 && !watching) {
            request();
        }
    }

    public void destroy() {
        clearWatch();
        clearLocListener();
        clearErrorListener();
    }

    private void request() {
        boolean requested = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            error(ERROR_NO_PERMISSION, e.getMessage());
            return;
        }
        watching = requested;
        if (!requested) {
            error(ERROR_NO_PROVIDER, "no location provider is on");
        }
    }

    private Address findAddress(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void error(int code, String message) {
        for (SGErrorListener errorListener : new ArrayList<>(errorListeners)) {
            errorListener.onError(code, message);
        }
    }
}
