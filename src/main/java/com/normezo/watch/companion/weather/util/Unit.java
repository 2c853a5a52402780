/*
 * Converts and labels temperatures given in Celsius according to the Fahrenheit preference that
 * WeatherWatchExtender reads for the given Context.
 */
package com.normezo.watch.companion.weather.util;

import android.content.Context;

import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.companion.weather.WeatherWatchExtender;

public class Unit {
    public static int convertTemperature(Context context, int centi) {
        int temp = centi;
        if (WeatherWatchExtender.getWeatherFahrenheit(context)) {
            // If the conversion throws, the stack trace is printed and the Celsius value is
            // returned unchanged.
            try {
                temp = UnitUtil.centigradeToFahrenheit(centi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    public static String formatTemperature(Context context, int centi) {
        String result = String.valueOf(centi);

        if (WeatherWatchExtender.getWeatherFahrenheit(context)) {
            try {
                result = String.valueOf(centi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = result + "\u00baF";
        }  else {
            result = result + "\u00baC";
        }
        return result;
    }

    /**
     * Returns the bare letter C or F, without the degree sign that formatTemperature appends.
     */
    public static String getTemperatureUnit(Context context) {
        return !WeatherWatchExtender.getWeatherFahrenheit(context) ? "C" : "F";
    }
}
