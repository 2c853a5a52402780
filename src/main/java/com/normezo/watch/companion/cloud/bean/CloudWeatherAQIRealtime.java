package com.normezo.watch.companion.cloud.bean;

/**
 * Current air quality of a city: the AQI and PM2.5, both as the strings the cloud sends.
 */
public class CloudWeatherAQIRealtime {

    private String aqi;
    private String pm25;

    public String getAqi() {
        return aqi;
    }

    public String getPm25() {
        return pm25;
    }
}
