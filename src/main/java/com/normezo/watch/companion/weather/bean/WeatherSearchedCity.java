/*
 * Extends WeatherCity with an affiliation string and a CloudWeatherCity record, exposed through
 * getCityInfo/setCityInfo even though the field is named city.
 */
package com.normezo.watch.companion.weather.bean;

import com.normezo.watch.companion.cloud.bean.CloudWeatherCity;

public class WeatherSearchedCity extends WeatherCity {

    private CloudWeatherCity city;
    private String affiliation;

    public String getAffiliation() {
        return affiliation;
    }

    public CloudWeatherCity getCityInfo() {
        return city;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public void setCityInfo(CloudWeatherCity city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // Prints only the affiliation and the nested city, not the inherited name or location key.
        // It ends with a newline so a list of results logs one per line.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");
        stringBuilder.append("Affiliation : ");
        stringBuilder.append(affiliation);
        stringBuilder.append(", City : ");
        stringBuilder.append(city);
        stringBuilder.append(">\n");
        return stringBuilder.toString();
    }
}
