package com.normezo.watch.companion.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.normezo.watch.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the location SDK, which is not to be had: one fix from Android's LocationManager
 * (network, else GPS) per request, its address from Android's Geocoder. The fix goes to the
 * listeners and, as the extra "Location", to the local broadcast
 * "com.normezo.watch.companion.action.LocationReceived".
 */
public class LocationManager {
    /** No provider, or no fix in time. */
    public static final int ERROR_FAILED = 1;
    /** The app may not read the location. */
    public static final int ERROR_PERMISSION = 2;
    private static final String TAG = "Location-Manager";
    private static final long TIMEOUT = 30 * 1000L;
    private static LocationManager manager;

    private final Context context;
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final android.location.LocationListener fixListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(final android.location.Location fix) {
            handler.removeCallbacks(timeout);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Location loc = new Location(fix.getLatitude(), fix.getLongitude(), findAddress(fix));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(loc);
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
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            system().removeUpdates(fixListener);
            error(ERROR_FAILED);
        }
    };

    private LocationManager(Context context) {
        this.context = context;
    }

    public static synchronized LocationManager getManager(Context context) {
        if (manager == null) {
            manager = new LocationManager(context.getApplicationContext());
        }
        return manager;
    }

    public void addLocationListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /** Asks for one fix; the answer comes on the main thread. */
    public void requestLocation() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            error(ERROR_PERMISSION);
            return;
        }
        android.location.LocationManager system = system();
        String provider = null;
        for (String name : new String[]{android.location.LocationManager.NETWORK_PROVIDER,
                android.location.LocationManager.GPS_PROVIDER}) {
            if (provider == null && system.isProviderEnabled(name)) {
                provider = name;
            }
        }
        if (provider == null) {
            error(ERROR_FAILED);
            return;
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT);
        system.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
    }

    private android.location.LocationManager system() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location.Address findAddress(android.location.Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                return new Location.Address(address.getAdminArea(), address.getLocality(), address.getSubLocality());
            }
        } catch (Exception e) {
            Log.w(TAG, "Geocode Err!!", e);
        }
        return null;
    }

    private void deliver(Location loc) {
        Log.d(TAG, "Location : " + loc);
        for (LocationListener listener : listeners) {
            listener.onLocationReceived(loc);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.normezo.watch.companion.action.LocationReceived").putExtra("Location", loc));
    }

    private void error(int error) {
        Log.w(TAG, "Location Error : " + error);
        for (LocationListener listener : listeners) {
            listener.onLocationError(error);
        }
    }
}
