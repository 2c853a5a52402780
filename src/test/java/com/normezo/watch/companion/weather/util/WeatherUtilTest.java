package com.normezo.watch.companion.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.normezo.watch.companion.cloud.bean.CloudWeatherForecast;
import com.normezo.watch.companion.cloud.bean.CloudWeatherRealtime;
import com.normezo.watch.companion.weather.WeatherWatchExtender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static CloudWeatherRealtime.UnitValue value(String value, String unit) {
        CloudWeatherRealtime.UnitValue unitValue = new CloudWeatherRealtime.UnitValue();
        unitValue.setValue(value);
        unitValue.setUnit(unit);
        return unitValue;
    }

    @Test
    public void temperaturesFollowTheUsersUnitCelsiusUnlessChosen() {
        assertEquals(25, Unit.convertTemperature(mContext, 25));
        assertEquals("25\u00baC", Unit.formatTemperature(mContext, 25));
        WeatherWatchExtender.setWeatherFahrenheit(mContext, true);
        assertEquals(77, Unit.convertTemperature(mContext, 25));
        assertEquals(27, Unit.convertTemperature(mContext, -3));
        assertEquals("F", Unit.getTemperatureUnit(mContext));
        assertEquals("77\u00baF", Unit.formatTemperature(mContext, 77));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseTheWindIsGradedAndNamed() {
        assertEquals("1级", WeatherUtil.formatWindSpeed(mContext, value("5.9", "km/h")));
        assertEquals("2级", WeatherUtil.formatWindSpeed(mContext, value("6", "km/h")));
        assertNull(WeatherUtil.formatWindSpeed(mContext, value("6", "m/s")));
        assertEquals("微风", WeatherUtil.formatWindDirection(mContext, value("360", "°")));
        assertEquals("北风", WeatherUtil.formatWindDirection(mContext, value("350", "°")));
        assertEquals("较强", WeatherUtil.formatUV(mContext, 5));
    }

    @Test
    public void elsewhereTheWindIsEchoedAndCloudCodesMapToTheWatchs() {
        assertEquals("13km/h", WeatherUtil.formatWindSpeed(mContext, value("13", "km/h")));
        assertEquals("NE", WeatherUtil.formatWindDirection(mContext, value("22.5", "°")));
        assertEquals("Strong", WeatherUtil.formatUV(mContext, 9));
        assertEquals(8, WeatherUtil.toOurWeatherCode("21"));
        assertEquals(-1, WeatherUtil.toOurWeatherCode(null));
        assertNull(WeatherUtil.formatTemperature("℉", new CloudWeatherForecast.FromTo()));
        assertEquals(2, WeatherWatchExtender.toAqiLevel(100));
        assertEquals(5, WeatherWatchExtender.toAqiLevel(300));
        assertEquals(0, WeatherWatchExtender.toAqiLevel(501));
        assertEquals(8, WeatherWatchExtender.toWeatherCode("小雨到中雨"));
    }
}
