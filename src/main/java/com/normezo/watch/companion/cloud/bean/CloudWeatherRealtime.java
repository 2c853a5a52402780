/*
 * Represents current weather readings. Humidity and temperature are unit/value string pairs, wind
 * is a direction and a speed pair, and there is a UV index and a weather code. All values are kept
 * as text. Every field except weather starts null, so readers must check humidity, temperature,
 * wind and the wind's parts before dereferencing them.
 */
package com.normezo.watch.companion.cloud.bean;

public class CloudWeatherRealtime {

    /**
     * A value with its unit, both strings, shared by humidity, temperature and both wind measures.
     * The value is never parsed here.
     */
    public static class UnitValue {

        private String unit;
        private String value;

        public String getUnit() {
            return unit;
        }

        public String getValue() {
            return value;
        }

        public void setUnit(String mUnit) {
            this.unit = mUnit;
        }

        public void setValue(String mValue) {
            this.value = mValue;
        }
    }

    public static class Wind {

        private UnitValue direction;
        private UnitValue speed;

        public UnitValue getDirection() {
            return direction;
        }

        public UnitValue getSpeed() {
            return speed;
        }

        public void setDirection(UnitValue mDirection) {
            this.direction = mDirection;
        }

        public void setSpeed(UnitValue mSpeed) {
            this.speed = mSpeed;
        }
    }

    private UnitValue humidity;
    private UnitValue temperature;
    private String uvIndex;
    /**
     * Defaults to "99" rather than null, so getWeather returns that string until a code is set.
     */
    private String weather = "99";
    private Wind wind;

    public UnitValue getHumidity() {
        return humidity;
    }

    public UnitValue getTemperature() {
        return temperature;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public String getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public void setHumidity(UnitValue mHumidity) {
        this.humidity = mHumidity;
    }

    public void setTemperature(UnitValue mTemperature) {
        this.temperature = mTemperature;
    }

    public void setUvIndex(String mUvIndex) {
        this.uvIndex = mUvIndex;
    }

    public void setWeather(String mWeather) {
        this.weather = mWeather;
    }

    public void setWind(Wind mWind) {
        this.wind = mWind;
    }
}
