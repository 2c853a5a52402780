package com.normezo.watch.companion.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Stand-in for the location SDK's fix (see LocationManager): latitude, longitude and the address
 * found for them, if any. Parcelable, as LocationManager hands it on in a broadcast.
 */
public class Location implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final Address address;

    public Location(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when no address was found for the fix. */
    public Address getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "<" + latitude + ", " + longitude + ", " + (address != null ? address.toStringShort() : null) + ">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(address != null ? 1 : 0);
        if (address != null) {
            dest.writeString(address.province);
            dest.writeString(address.city);
            dest.writeString(address.district);
        }
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            double latitude = source.readDouble();
            double longitude = source.readDouble();
            Address address = source.readInt() == 1
                    ? new Address(source.readString(), source.readString(), source.readString()) : null;
            return new Location(latitude, longitude, address);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /** Province, city and district of a fix; each may be null. */
    public static class Address {
        private final String province;
        private final String city;
        private final String district;

        public Address(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }

        /** The parts that are set, joined by spaces, e.g. "Beijing Beijing Haidian". */
        public String toStringShort() {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{province, city, district}) {
                if (!TextUtils.isEmpty(part)) {
                    sb.append(sb.length() > 0 ? " " : "").append(part);
                }
            }
            return sb.toString();
        }
    }
}
