package com.sogou.map.loc;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Sogou location SDK's fix: an Android Location. The stand-in looks up no
 * address, so address, city, county and province are null; confidence is 0; type is 1 for a GPS
 * fix, 2 for a network one, 0 else.
 */
public class SGLocation {
    private final Location location;

    SGLocation(Location location) {
        this.location = location;
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    /** When the fix was taken, in ms since the epoch. */
    public long getCreateTime() {
        return location.getTime();
    }

    public String getAddress() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCounty() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public byte getConfidence() {
        return 0;
    }

    public byte getType() {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return 1;
        }
        return (byte) (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) ? 2 : 0);
    }

    @Override
    public String toString() {
        return "SGLocation{" + location + "}";
    }
}
