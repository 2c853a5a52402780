/*
 * Models one weather snapshot for a city: a timestamp, current condition code and temperature,
 * air-quality and wind readings, an optional alert and an array of daily forecasts. Alert and
 * Forecast are nested value types held by the snapshot, and WeatherExtenderInfo subclasses both
 * the snapshot and Forecast. Fields are reached through plain getters and setters without checks,
 * and SerializedName maps both temperature fields to the JSON key temp. toString walks every
 * field, including the forecast array and the alert, to build a multi-line debug dump.
 */
package com.normezo.watch.companion.weather.bean;

import com.google.gson.annotations.SerializedName;
import com.normezo.watch.companion.util.TimeUtil;

import java.util.Arrays;

public class WeatherInfo {
    private long time;
    private String city;

    public int getWeather() {
        return weather;
    }

    private int weather;

    public String getUv() {
        return uv;
    }

    private String uv;

    /**
     * The same temp key is used by Forecast, but there it holds a String, so the key carries an
     * int here and text inside each forecast.
     */
    @SerializedName("temp")
    private int temperature;

    /**
     * aqi and pm25 start at -1 and aqiLevel at 0 until set. toString prints these starting values
     * as they are, e.g. AQI : -1.
     */
    private int aqi = -1;
    private int aqiLevel = 0;
    private String aqiLevelDescription;
    private String sd;

    public int getPm25() {
        return pm25;
    }

    private int pm25 = -1;
    private String windDirection;
    private String windStrength;

    /**
     * Starts as an empty array rather than null, so a fresh object dumps as Forecasts : []. After
     * setForecasts(null), getForecasts returns null and the dump shows null.
     */
    private Forecast[] forecasts = new Forecast[0];
    private Alert alert;
    // 天气分类(如阴，雨等)
    private String weatherCategory;

    public Alert getAlert() {
        return alert;
    }

    public int getAqi() {
        return aqi;
    }

    public int getAqiLevel() {
        return aqiLevel;
    }

    public String getAqiLevelDescription() {
        return aqiLevelDescription;
    }

    public String getCity() {
        return city;
    }

    public Forecast[] getForecasts() {
        return forecasts;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getTime() {
        return time;
    }

    public String getWeatherCategory() {
        return weatherCategory;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindStrength() {
        return windStrength;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public void setAqiLevel(int aqiLevel) {
        this.aqiLevel = aqiLevel;
    }

    public void setAqiLevelDescription(String aqiLevelDescription) {
        this.aqiLevelDescription = aqiLevelDescription;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getForecasts.
     */
    public void setForecasts(Forecast[] forecasts) {
        this.forecasts = forecasts;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public void setWeatherCategory(String weatherCategory) {
        this.weatherCategory = weatherCategory;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindStrength(String windStrength) {
        this.windStrength = windStrength;
    }
    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }
    public String getSd() {
        return sd;
    }


    public void setUv(String uv) {
        this.uv = uv;
    }

    @Override
    public String toString() {
        // A leading newline puts the whole dump on fresh lines when it is concatenated into a log
        // message. Each field then gets its own line, and null strings print as null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("City : ");
        stringBuilder.append(city);
        stringBuilder.append("\n");

        stringBuilder.append("Time : ");
        // time goes to TimeUtil.formatDateTime as it is, so an unset time of 0 is formatted rather
        // than skipped.
        stringBuilder.append(TimeUtil.formatDateTime(time));
        stringBuilder.append("\n");

        stringBuilder.append("Weather : ");
        stringBuilder.append(weather);
        stringBuilder.append("\n");

        stringBuilder.append("Temp : ");
        stringBuilder.append(temperature);
        stringBuilder.append("\n");

        stringBuilder.append("AQI : ");
        stringBuilder.append(aqi);
        stringBuilder.append("\n");

        stringBuilder.append("AQI Level : ");
        stringBuilder.append(aqiLevel);
        stringBuilder.append("\n");

        stringBuilder.append("AQI Level Description : ");
        stringBuilder.append(aqiLevelDescription);
        stringBuilder.append("\n");

        stringBuilder.append("PM25 : ");
        stringBuilder.append(pm25);
        stringBuilder.append("\n");

        stringBuilder.append("SD : ");
        stringBuilder.append(sd);
        stringBuilder.append("\n");

        stringBuilder.append("WindDirection : ");
        stringBuilder.append(windDirection);
        stringBuilder.append("\n");

        stringBuilder.append("WindStrength : ");
        stringBuilder.append(windStrength);
        stringBuilder.append('\n');

        stringBuilder.append("Forecasts : ");
        // Arrays.toString calls each element's own toString. WeatherExtenderInfo.Forecast elements
        // therefore use their overridden format, e.g. [Day : 0, Weather From : 1(-1) To : 2(-1),
        // Temp : 0~0].
        stringBuilder.append(Arrays.toString(forecasts));
        stringBuilder.append('\n');

        stringBuilder.append("Alert : ");
        // A null alert prints as the text null through StringBuilder.append(Object).
        stringBuilder.append(alert);
        stringBuilder.append("\n");

        stringBuilder.append("UV : ");
        // UV is the last entry and, unlike the others, gets no trailing newline.
        stringBuilder.append(uv);

        return stringBuilder.toString();
    }

    /**
     * Holds one alert's text fields. time_pub keeps its underscored name, which Gson uses as the
     * JSON key because no SerializedName is given.
     */
    public static class Alert {
        private String detail;
        private String level;
        private String time_pub;
        private String title;
        private String type;

        public String getDetail() {
            return detail;
        }

        public String getLevel() {
            return level;
        }

        public String getTime_pub() {
            return time_pub;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setTime_pub(String time_pub) {
            this.time_pub = time_pub;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Type : ");
            stringBuilder.append(type);
            stringBuilder.append(", Title : ");
            stringBuilder.append(title);
            stringBuilder.append(", Detail : ");
            stringBuilder.append(detail);
            stringBuilder.append(", Level : ");
            stringBuilder.append(level);
            stringBuilder.append(", time_pub : ");
            stringBuilder.append(time_pub);
            return stringBuilder.toString();
        }
    }

    /**
     * One forecast day: a day number, a from/to pair of condition codes and a temperature kept as
     * a string.
     */
    public static class Forecast {

        private int day;

        @SerializedName("temp")
        private String temperature;
        protected int weatherFrom;
        protected int weatherTo;

        public int getDay() {
            return day;
        }

        public String getTemperature() {
            return temperature;
        }

        public int getWeatherFrom() {
            return weatherFrom;
        }

        public int getWeatherTo() {
            return weatherTo;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public void setWeatherFrom(int weatherFrom) {
            this.weatherFrom = weatherFrom;
        }

        public void setWeatherTo(int weatherTo) {
            this.weatherTo = weatherTo;
        }

        @Override
        public String toString() {
            // Shows the condition pair as from~to, e.g. Day : 1, Weather : 3~7, Temp : followed by
            // the temperature string or null.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Day : ");
            stringBuilder.append(day);
            stringBuilder.append(", Weather : ");
            stringBuilder.append(weatherFrom);
            stringBuilder.append("~");
            stringBuilder.append(weatherTo);
            stringBuilder.append(", Temp : ");
            stringBuilder.append(temperature);
            return stringBuilder.toString();
        }
    }
}
