/*
 * Holds one city entry for weather lookups: a display name, an affiliation, a location key,
 * coordinates, a time-zone shift and a status code. Coordinates are kept as Strings exactly as
 * received, with no parsing or range checks. toString renders every field on one angle-bracketed
 * line for logging.
 */
package com.normezo.watch.companion.cloud.bean;

public class CloudWeatherCity {

    private String affiliation;
    /**
     * Latitude and longitude stay as text. A caller that needs numbers must parse them and handle
     * null or malformed values itself.
     */
    private String latitude;
    private String locationKey;
    private String longitude;
    private String name;
    private int status;
    /**
     * Stored as given, with no unit or range applied here; it is 0 until set.
     */
    private int timeZoneShift;

    public String getAffiliation() {
        return affiliation;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeZoneShift() {
        return timeZoneShift;
    }

    public void setAffiliation(String mAffiliation) {
        this.affiliation = mAffiliation;
    }

    public void setLatitude(String mLatitude) {
        this.latitude = mLatitude;
    }

    public void setLocationKey(String mLocationKey) {
        this.locationKey = mLocationKey;
    }

    public void setLongitude(String mLongitude) {
        this.longitude = mLongitude;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setStatus(int mStatus) {
        this.status = mStatus;
    }

    public void setTimeZoneShift(int mTimeZoneShift) {
        this.timeZoneShift = mTimeZoneShift;
    }

    /**
     * Labels are appended as literal text, so the output order is status, affiliation, latitude,
     * longitude, location key, name, then time-zone shift. Null strings appear as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("Status : ");
        builder.append(status);
        builder.append(", Affiliation");
        builder.append(affiliation);
        builder.append(", Latitude : ");
        builder.append(latitude);
        builder.append(", Longitude : ");
        builder.append(longitude);
        builder.append(", , LocationKey");
        builder.append(locationKey);
        builder.append(", Name :");
        builder.append(name);
        builder.append(", TimeZoneShift : ");
        builder.append(timeZoneShift);
        builder.append(">");
        return builder.toString();
    }
}
