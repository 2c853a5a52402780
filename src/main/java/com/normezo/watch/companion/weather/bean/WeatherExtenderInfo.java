/*
 * Extends the base weather snapshot with alert and notification flags, a preformatted temperature
 * string with its unit, a numeric weather code and a payload version. The nested Forecast likewise
 * widens each daily forecast with numeric min/max temperatures, a formatted temperature and
 * from/to weather codes. Gson annotations rename several fields, so the JSON keys tempFormatted,
 * tempUnit, tempMax, tempMin and v differ from the Java names, while unannotated fields such as
 * isAlert keep their field names as keys.
 */
package com.normezo.watch.companion.weather.bean;

import com.google.gson.annotations.SerializedName;

public class WeatherExtenderInfo extends WeatherInfo {

    private boolean isAlert;

    private boolean isNotification;

    @SerializedName("tempFormatted")
    private String temperatureFormatted;

    @SerializedName("tempUnit")
    private String temperatureUnit;

    /**
     * Starts at 1, so a payload built without setVersion carries v = 1. The implicit no-arg
     * constructor also lets Gson keep this default when v is missing from parsed JSON.
     */
    @SerializedName("v")
    private int version = 1;

    private int weatherCode;

    public String getTemperatureFormatted() {
        return temperatureFormatted;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public int getVersion() {
        return version;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public boolean isAlert() {
        return isAlert;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setIsAlert(boolean isAlert) {
        this.isAlert = isAlert;
    }

    public void setIsNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    public void setTemperatureFormatted(String temperatureFormatted) {
        this.temperatureFormatted = temperatureFormatted;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public static class Forecast extends WeatherInfo.Forecast {
        @SerializedName("tempFormatted")
        private String temperatureFormatted;

        @SerializedName("tempMax")
        private int temperatureMax;

        @SerializedName("tempMin")
        private int temperatureMin;

        /**
         * Both codes start at -1 until set. toString then shows the base condition next to the
         * code, e.g. Weather From : 3(-1) when only weatherFrom was filled.
         */
        private int weatherCodeFrom = -1;
        private int weatherCodeTo   = -1;

        public String getTemperatureFormatted() {
            return temperatureFormatted;
        }

        public int getTemperatureMax() {
            return temperatureMax;
        }

        public int getTemperatureMin() {
            return temperatureMin;
        }

        public int getWeatherCodeFrom() {
            return weatherCodeFrom;
        }

        public int getWeatherCodeTo() {
            return weatherCodeTo;
        }

        public void setTemperatureFormatted(String temperatureFormatted) {
            this.temperatureFormatted = temperatureFormatted;
        }

        public void setTemperatureMax(int temperatureMax) {
            this.temperatureMax = temperatureMax;
        }

        public void setTemperatureMin(int temperatureMin) {
            this.temperatureMin = temperatureMin;
        }

        public void setWeatherCodeFrom(int weatherCodeFrom) {
            this.weatherCodeFrom = weatherCodeFrom;
        }

        public void setWeatherCodeTo(int weatherCodeTo) {
            this.weatherCodeTo = weatherCodeTo;
        }

        @Override
        public String toString() {
            // day is private in the base class, so it is read through getDay(), while weatherFrom
            // and weatherTo are protected and read directly.
            return "Day : " + getDay() +
                    ", Weather From : " + weatherFrom + "(" + weatherCodeFrom +
                    ") To : " + weatherTo + "(" + weatherCodeTo + ")" +
                    ", Temp : " + temperatureMin + "~" + temperatureMax;
        }
    }
}
