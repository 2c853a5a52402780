/*
 * Builds weather payloads for the watch, sends them over a Transporter, and stores the user's
 * weather settings. convertToExtenderInfo turns a WeatherInfo into the watch-side bean, and
 * weatherExtenderToJson serializes it with Gson. syncWeatherToWatch then puts that JSON in a
 * DataBundle and sends it; on a successful callback it can record the send time and alert detail.
 * Those two values live in the shared "Weather-Manager" Box under "WatchSyncTime" and
 * "WatchSyncAlert", which the due check and the alert check read back. The static helpers map AQI
 * values and Chinese weather names to levels, categories and numeric codes.
 */
package com.normezo.watch.companion.weather;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.weather.bean.WeatherExtenderInfo;
import com.normezo.watch.companion.weather.bean.WeatherInfo;
import com.normezo.watch.companion.weather.util.Unit;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * 主要用于同步天气数据到手表端, 以及根据天气数据进行通知的开关设置
 *
 * 发送到手表的天气数据为 WeatherExtenderInfo 的 Json 格式
 */
public class WeatherWatchExtender {

    // AQI_LEVEL 等级的范围 {最小值, 最大值}
    public static final int[] AQI_LEVEL_1 = {0, 50};
    public static final int[] AQI_LEVEL_2 = {51, 100};
    /**
     * Bounds are inclusive and toAqiLevel tests them in order, so an AQI of 100 resolves to level
     * 2 and 300 to level 5; level 3 starts in effect at 101 and level 6 at 301.
     */
    public static final int[] AQI_LEVEL_3 = {100, 150};
    public static final int[] AQI_LEVEL_4 = {151, 200};
    public static final int[] AQI_LEVEL_5 = {201, 300};
    public static final int[] AQI_LEVEL_6 = {300, 500};

    /**
     * These tables are matched by exact string equality in toWeatherCategory, so a combined name
     * such as "小雨到中雨" matches none of them.
     */
    private static String[] rainTypes = {"阵雨", "雷阵雨", "小雨", "中雨", "大雨", "大暴雨", "特大暴雨", "冻雨", "雷阵雨伴有冰雹"};
    private static String[] rainSnowTypes = {"雨夹雪"};
    private static String[] snowTypes = {"阵雪", "小雪", "中雪", "大雪", "暴雪"};
    private static String[] dustTypes = {"浮尘", "扬沙", "沙尘暴", "强沙尘暴"};
    private static String[] sunnyTypes = {"晴"};
    private static String[] cloudyTypes = {"多云"};
    private static String[] overcastTypes = {"阴"};
    private static String[] fogTypes = {"雾"};
    private static String[] hazeTypes = {"霾"};

    // 获取上次发送到手表的时间
    private static long getWatchSyncTime(Context ctx) {
        final Box box = Box.getBox(ctx, "Weather-Manager");
        // The value written by saveSyncTime, or 0 after cleanLastSyncTime.
        return box.getLong("WatchSyncTime");
    }

    // 将 WeatherInfo 转换为 手表端的 WeatherExtenderInfo
    private static WeatherExtenderInfo convertToExtenderInfo(Context ctx, @NonNull WeatherInfo wInfo, boolean isNotification, boolean isAlert) {
        final WeatherExtenderInfo extInfo = new WeatherExtenderInfo();

        // Any exception in the steps below is only logged and reported; the partially filled
        // extInfo is still returned and serialized.
        try {
            extInfo.setIsNotification(isNotification);
            extInfo.setIsAlert(isAlert);
            extInfo.setTime(wInfo.getTime());
            extInfo.setWeather(wInfo.getWeather());
            extInfo.setWeatherCode(wInfo.getWeather());
            extInfo.setTemperature(Unit.convertTemperature(ctx, wInfo.getTemperature()));
            extInfo.setTemperatureUnit(Unit.getTemperatureUnit(ctx));
            // Formats the already converted value, so the formatted text matches the user's chosen
            // unit.
            extInfo.setTemperatureFormatted(Unit.formatTemperature(ctx, extInfo.getTemperature()));
            extInfo.setAqi(wInfo.getAqi());
            extInfo.setPm25(wInfo.getAqi());     // pm25 直接使用 aqi value
            extInfo.setAqiLevel(wInfo.getAqiLevel());
            extInfo.setSd(wInfo.getSd());
            extInfo.setWindDirection(wInfo.getWindDirection());
            extInfo.setWindStrength(wInfo.getWindStrength());
            extInfo.setCity(wInfo.getCity());
            extInfo.setUv(wInfo.getUv());

            final WeatherInfo.Forecast[] ofs = wInfo.getForecasts();

            // The output array has the same length and order as the source forecasts; a null
            // forecast array throws and ends up in the catch below.
            final WeatherExtenderInfo.Forecast[] tofs = new WeatherExtenderInfo.Forecast[ofs.length];
            for (int i = 0; i < ofs.length; i++) {
                final WeatherExtenderInfo.Forecast tf = new WeatherExtenderInfo.Forecast();
                tofs[i] = tf;

                final WeatherInfo.Forecast of = ofs[i];
                tf.setDay(of.getDay());
                tf.setWeatherCodeFrom(of.getWeatherFrom());
                tf.setWeatherCodeTo(of.getWeatherTo());

                String tp = of.getTemperature();
                if (!TextUtils.isEmpty(tp)) {
                    // Expects the form "max~min", each part ending in one unit character. For
                    // example, a part "28X" becomes 28 after the last character is stripped. A
                    // non-numeric remainder throws NumberFormatException.
                    final String[] tps = tp.split("~");

                    String part;
                    int degrees;
                    degrees = Integer.valueOf((part = tps[0]).substring(0, part.length() - 1));
                    tf.setTemperatureMax(Unit.convertTemperature(ctx, degrees));
                    // With only one part, no minimum is set, and the formatted string uses
                    // whatever minimum the bean already holds.
                    if (tps.length > 1) {
                        degrees = Integer.valueOf((part = tps[1]).substring(0, part.length() - 1));
                        tf.setTemperatureMin(Unit.convertTemperature(ctx, degrees));
                    }

                    tf.setTemperatureFormatted(Unit.formatTemperature(ctx, tf.getTemperatureMax()) + "/" + Unit.formatTemperature(ctx, tf.getTemperatureMin()));
                }
            }

            extInfo.setForecasts(tofs);

            WeatherInfo.Alert wAlert = wInfo.getAlert();
            if (wAlert != null) {
                Box box = Box.getBox(ctx, "Weather-Manager");
                String lastAlertD = box.getString("WatchSyncAlert");

                // Suppresses an alert whose detail matches the one recorded after the last
                // successful alert send, so each distinct alert goes to the watch once.
                if (!TextUtils.isEmpty(lastAlertD) && lastAlertD.equals(wAlert.getDetail())) {
                    // Returns early without the alert, but every other field has already been
                    // filled.
                    return extInfo;
                }

                extInfo.setAlert(wAlert);
            }
        } catch (Exception e) {
            Log.e("Weather-Watch-Extender", "WeatherInfo to ExtenderInfo Err!!", e);
            Analytics.exception(ctx, new Exception("WeatherInfo to ExtenderInfo Err : ", e));
        }

        return extInfo;
    }

    // 是否需要同步到手表
    private static boolean isSyncDue(Context ctx, WeatherInfo wInfo) {
        final long watchSyncTime = getWatchSyncTime(ctx);

        // Compares the weather's own timestamp with the last recorded send time, not the current
        // clock.
        final long offset = TimeUtil.offsetHoursMillisToMillis(wInfo.getTime(), watchSyncTime, "CurrentWeather", "LastSync");
        if (offset >= 1) { // 上次同步到查询到的天气数据间隔达到一个小时, 则认为需要同步到手表端
            return true;
        }

        return false;
    }

    // 数组中是否包函指定值
    private static boolean arrayContains(String[] arr, String val) {
        for (String s : arr) {
            if (s.equals(val)) {
                return true;
            }
        }
        return false;
    }

    // 将 WeatherInfo 转换为 json
    private static String weatherExtenderToJson(Context ctx, @NonNull WeatherInfo wInfo, boolean isNotification, boolean isAlert) {
        try {
            WeatherExtenderInfo extenderInfo = convertToExtenderInfo(ctx, wInfo, isNotification, isAlert);

            // Only reached when conversion returns a bean; a Gson failure yields null, which the
            // caller treats as nothing to send.
            return new Gson().toJson(extenderInfo);
        } catch (Exception e) {
            Log.e("Weather-Watch-Extender", "WeatherExtenderInfo to Json Err!!", e);
            return null;
        }
    }

    // 记录最后一次同步到手表的时间
    private static void saveSyncTime(Context ctx, long syncTime, @NonNull WeatherInfo wInfo, boolean isAlert) {

        // syncTime is the time of the successful callback, not the weather observation time.
        Log.d("Weather-Watch-Extender", "Save Sync Time : " + TimeUtil.formatDateTime(syncTime));

        final Box box = Box.getBox(ctx, "Weather-Manager");
        box.put("WatchSyncTime", syncTime);

        WeatherInfo.Alert wAlert = wInfo.getAlert();
        // The alert detail is recorded only when this send was marked as an alert. That stored
        // value is what convertToExtenderInfo later compares against.
        if (isAlert && wAlert != null) {

            if (!TextUtils.isEmpty(wAlert.getDetail())) { // 预警发送一次后，不用继续发送
                box.put("WatchSyncAlert", wAlert.getDetail());
            }
        }
    }

    public static void cleanLastSyncTime(Context ctx) {
        Log.d("Weather-Watch-Extender", "Clean Last Sync Time!!");

        final Box box = Box.getBox(ctx, "Weather-Manager");
        // Sets the stored time to 0, so the next due check measures from zero instead of from a
        // real send.
        box.put("WatchSyncTime", 0L);
    }

    public static void enableDailyNotification(Context ctx, boolean isEnabled) {

        Log.d("Weather-Watch-Extender", "Save EnableDailyNotification : " + isEnabled);

        UserSettings.putBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.notificationon", isEnabled);
    }

    public static void enableWarningNotification(Context ctx, boolean isEnabled) {

        Log.d("Weather-Watch-Extender", "Save enableWarningNotification : " + isEnabled);

        UserSettings.putBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.alerton", isEnabled);
    }

    public static boolean getWeatherFahrenheit(Context ctx) {
        // When the user has never chosen a unit, the default is Fahrenheit exactly when
        // Config.isOversea() is true.
        boolean defaultFahrenheit = Config.isOversea();
        return UserSettings.getBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.tempunit", defaultFahrenheit);
    }

    public static boolean isDailyNotificationEnabled(Context ctx) {
        // Defaults to enabled when the setting was never written.
        boolean notificationOn = UserSettings.getBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.notificationon", true);

        Log.d("Weather-Watch-Extender", "Read IsDailyNotificationEnabled : " + notificationOn);

        return notificationOn;
    }

    public static boolean isWarningNotificationEnabled(Context ctx) {
        // Also defaults to enabled when unset.
        boolean warnOn = UserSettings.getBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.alerton", true);

        Log.d("Weather-Watch-Extender", "Read isWarningNotificationEnabled : " + warnOn);

        return warnOn;
    }

    public static void setWeatherFahrenheit(Context ctx, boolean value) {
        // Writes the same key that getWeatherFahrenheit reads.
        UserSettings.putBoolean(ctx.getContentResolver(), "normezo.watch.companion.phone.weather.tempunit", value);
    }

    public static void syncLastWeatherToWatch(Context ctx, Transporter transporter, boolean isNotification, boolean isAlert) {
        WeatherManager wManager = WeatherManager.getManager(ctx);
        WeatherInfo wInfo = wManager.getLastWeather();
        // Passes onlyDue=false and recordSync=false, so the cached weather is sent regardless of
        // timing, and neither the send time nor the alert detail is stored.
        syncWeatherToWatch(ctx, transporter, wInfo, false, false, isNotification, isAlert);
    }

    // 发送天气数据到手表, 最终调用此方法, 发送数据
    public static void syncWeatherToWatch(final Context ctx, Transporter transporter, @Nullable final WeatherInfo wInfo, boolean onlyDue, final boolean recordSync, final boolean isNotification, final boolean isAlert) {
        if (wInfo == null) {
            return;
        }

        // When onlyDue is set, a send within the due interval of the last recorded one is skipped.
        if (onlyDue && !isSyncDue(ctx, wInfo)) {
            return;
        }

        final String info = weatherExtenderToJson(ctx, wInfo, isNotification, isAlert);
        // Null from a serialization failure stops here before anything is sent.
        if (TextUtils.isEmpty(info)) {
            return;
        }

        final DataBundle dataBundle = new DataBundle();
        dataBundle.putString("WeatherInfo", info);

        Log.d("Weather-Watch-Extender", "Send Weather To Watch : " + dataBundle);

        transporter.send("com.normezo.watch.companion.transport.Weather", dataBundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult dataTransportResult) {
                // Result code 0 is the only value treated as success.
                boolean isSuccess = dataTransportResult.getResultCode() == 0;

                Log.d("Weather-Watch-Extender", "On Sync Weather To Watch Success : " + isSuccess);

                // Recording happens asynchronously in the callback, so isSyncDue only sees the new
                // time after the watch confirms.
                if (isSuccess && recordSync) {
                    saveSyncTime(ctx, System.currentTimeMillis(), wInfo, isAlert);
                }
            }
        });
    }

    // 检测aqi的分级
    public static int toAqiLevel(int aqi) {

        // Stays 0 for values outside every range, e.g. a negative AQI or anything above 500.
        int level = 0;

        if (aqi >= AQI_LEVEL_1[0] && aqi <= AQI_LEVEL_1[1]) {
            level = 1;
        } else if (aqi >= AQI_LEVEL_2[0] && aqi <= AQI_LEVEL_2[1]) {
            level = 2;
        } else if (aqi >= AQI_LEVEL_3[0] && aqi <= AQI_LEVEL_3[1]) {
            level = 3;
        } else if (aqi >= AQI_LEVEL_4[0] && aqi <= AQI_LEVEL_4[1]) {
            level = 4;
        } else if (aqi >= AQI_LEVEL_5[0] && aqi <= AQI_LEVEL_5[1]) {
            level = 5;
        } else if (aqi >= AQI_LEVEL_6[0] && aqi <= AQI_LEVEL_6[1]) {
            level = 6;
        }

        return level;
    }

    public static String toAqiLevelDescription(Context ctx, int aqiLevel) {

        // Returns the level as a plain decimal string, e.g. level 3 gives "3"; the context is not
        // consulted.
        return String.valueOf(aqiLevel);
    }

    public static String toWeatherCategory(Context ctx, String weather) {

        // Lists are tried in the order written, and the first exact match decides the category.
        if (arrayContains(rainTypes, weather)) {
            return "rain";
        } else if (arrayContains(rainSnowTypes, weather)) {
            return "rain_snow";
        } else if (arrayContains(snowTypes, weather)) {
            return "snow";
        } else if (arrayContains(dustTypes, weather)) {
            return "sand";
        } else if (arrayContains(sunnyTypes, weather)) {
            return "fine";
        } else if (arrayContains(cloudyTypes, weather)) {
            return "cloudy";
        } else if (arrayContains(overcastTypes, weather)) {
            return "overcast";
        } else if (arrayContains(fogTypes, weather)) {
            return "fog";
        } else if (arrayContains(hazeTypes, weather)) {
            return "haze";
        }

        // Names not found in any list, e.g. "暴雨", are returned unchanged instead of a category
        // key.
        return weather;
    }

    // 天气状态转化为手表端对应的状态值
    public static int toWeatherCode(String weather) {
        // A null weather string throws a NullPointerException here.
        if (weather.contains("到")) { // 如果是 xx到yy 天气, 则取 到 后面的天气
            // Keeps the text after the first "到". For example, "小雨到中雨" becomes "中雨", which returns
            // 8.
            weather = weather.substring(weather.indexOf("到") + 1);
        }

        if (("晴").equals(weather)) {
            return 0;
        } else if (("多云").equals(weather)) {
            return 1;
        } else if (("阴").equals(weather)) {
            return 2;
        } else if (("雾").equals(weather)) {
            return 3;
        } else if (("霾").equals(weather)) {
            return 4;
        } else if (("阵雨").equals(weather)) {
            return 5;
        } else if (("雷阵雨").equals(weather)) {
            return 6;
        } else if (("小雨").equals(weather)) {
            return 7;
        } else if (("中雨").equals(weather)) {
            return 8;
        } else if (("大雨").equals(weather)) {
            return 9;
        } else if (("暴雨").equals(weather) || ("大暴雨").equals(weather)) {
            return 10;
        } else if (("特大暴雨").equals(weather)) {
            return 11;
        } else if (("雨夹雪").equals(weather)) {
            return 12;
        } else if (("冻雨").equals(weather)) {
            return 13;
        } else if (("雷阵雨伴有冰雹").equals(weather)) {
            return 14;
        } else if (("小雪").equals(weather)) {
            return 15;
        } else if (("中雪").equals(weather)) {
            return 16;
        } else if (("大雪").equals(weather)) {
            return 17;
        } else if (("暴雪").equals(weather)) {
            return 18;
        } else if (("阵雪").equals(weather)) {
            return 19;
        } else if (("浮尘").equals(weather)) {
            return 20;
        } else if (("扬沙").equals(weather)) {
            return 21;
        } else if (("沙尘暴").equals(weather)) {
            return 22;
        } else if (("强沙尘暴").equals(weather)) {
            return 23;
        }

        // -1 is returned for any name without an exact match, including one-sided ranges whose
        // remainder is still unknown.
        return -1;
    }
}
