/*
 * Holds a city's display name paired with a location key as plain mutable strings with no
 * validation, and renders the pair in angle brackets for logging.
 */
package com.normezo.watch.companion.weather.bean;

public class WeatherCity {
    private String cityName;
    private String locationKey;

    public String getCityName() {
        return cityName;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    @Override
    public String toString() {
        // Fields are appended as they are, so an unset one shows as the text null, e.g. <Name :
        // Paris, LocKey : null>.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");
        stringBuilder.append("Name : ");
        stringBuilder.append(cityName);
        stringBuilder.append(", LocKey : ");
        stringBuilder.append(locationKey);
        stringBuilder.append(">");
        return stringBuilder.toString();
    }
}
