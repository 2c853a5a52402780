package com.sogou.map.loc;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Sogou location SDK's fix: an Android Location and the Geocoder's address for it
 * (address line, city, county as the sub-locality, province as the admin area; all null without
 * one); confidence is 0; type is 1 for a GPS fix, 2 for a network one, 0 else.
 */
public class SGLocation {
    private final Location location;
    private final Address address;

    SGLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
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
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getCounty() {
        return address == null ? null : address.getSubLocality();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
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
