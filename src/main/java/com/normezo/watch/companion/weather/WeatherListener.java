package com.normezo.watch.companion.weather;

import com.normezo.watch.companion.weather.bean.WeatherInfo;

/**
 * Hears the result of WeatherManager.requestWeatherASync on the main thread: the weather, or an
 * error when there was none.
 */
public interface WeatherListener {
    void onReceiveWeather(WeatherInfo weather);

    void onReceiveWeatherError();
}
