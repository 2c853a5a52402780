/*
 * Models a weather forecast as two blocks. A Temperature block has a status, a unit and an array
 * of FromTo pairs, and a Weather block has a status and its own array of pairs. The outer object
 * creates both blocks up front, so getTemperature and getWeather return non-null until a setter
 * replaces them. The arrays inside the blocks still start null.
 */
package com.normezo.watch.companion.cloud.bean;

public class CloudWeatherForecast {

    /**
     * A from/to pair of strings, and the same type serves both blocks. No ordering or format
     * between from and to is enforced.
     */
    public static class FromTo {

        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String mFrom) {
            this.from = mFrom;
        }

        public void setTo(String mTo) {
            this.to = mTo;
        }
    }

    public static class Temperature {

        private int status;
        private String unit;
        /**
         * Null until set. Nothing here checks that its length matches the array in Weather.
         */
        private FromTo[] value;

        public int getStatus() {
            return status;
        }

        public String getUnit() {
            return unit;
        }

        public FromTo[] getValue() {
            return value;
        }

        public void setStatus(int mStatus) {
            this.status = mStatus;
        }

        public void setUnit(String mUnit) {
            this.unit = mUnit;
        }

        public void setValue(FromTo[] mValues) {
            this.value = mValues;
        }
    }

    public static class Weather {

        private int status;
        private FromTo[] value;

        public int getStatus() {
            return status;
        }

        public FromTo[] getValue() {
            return value;
        }

        public void setStatus(int mStatus) {
            this.status = mStatus;
        }

        public void setValue(FromTo[] mValues) {
            this.value = mValues;
        }
    }

    private Temperature temperature;
    private Weather weather;

    /**
     * Creating both blocks here lets callers write getWeather().setValue(...) without a null
     * check. Calling a setter with null undoes that guarantee.
     */
    public CloudWeatherForecast() {
        weather = new Weather();
        temperature = new Temperature();
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setTemperature(Temperature mTemperature) {
        this.temperature = mTemperature;
    }

    public void setWeather(Weather mWeather) {
        this.weather = mWeather;
    }
}
