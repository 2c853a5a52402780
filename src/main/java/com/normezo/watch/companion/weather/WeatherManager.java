/*
 * Fetches weather for a chosen city or a device location from the cloud weather API on a
 * background thread, caches cities and the assembled weather as JSON in one Box store, and hands
 * each result to a single registered listener on the main thread. A location request first
 * resolves a city, from the cache keyed by short address or else from the remote city lookup. It
 * then fills a WeatherInfo from four remote calls and saves it under the city's location key after
 * every successful step. The user-chosen city lives in UserSettings and takes priority over the
 * last located city when cached weather is read. One instance is created lazily by getManager with
 * the application context.
 */
package com.normezo.watch.companion.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.cloud.api.WeatherV3API;
import com.normezo.watch.companion.cloud.bean.CloudWeatherAQIRealtime;
import com.normezo.watch.companion.cloud.bean.CloudWeatherAlerts;
import com.normezo.watch.companion.cloud.bean.CloudWeatherCity;
import com.normezo.watch.companion.cloud.bean.CloudWeatherForecast;
import com.normezo.watch.companion.cloud.bean.CloudWeatherRealtime;
import com.normezo.watch.companion.location.Location;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.NumUtil;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.companion.weather.bean.WeatherInfo;
import com.normezo.watch.companion.weather.bean.WeatherSearchedCity;
import com.normezo.watch.companion.weather.util.WeatherUtil;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WeatherManager {

    public static final String TAG = "Weather-Manager";
    /**
     * The store name reuses the log tag, so every cached entry shares one store: cities, weather,
     * "Location", "LastCity" and "WatchSyncAlert". A single clear() therefore wipes all of them.
     */
    private static final String BOX = TAG;
    // 用户修改后的城市
    private static final String USER_CITY_KEY = "normezo.watch.companion.phone.weather.city";
    /**
     * Set on the first getManager call and reused afterwards.
     */
    private static WeatherManager instance;
    private Context context;
    /**
     * Only one listener is kept; registering another replaces the previous one.
     */
    private WeatherListener listener;

    private WeatherManager(Context context) {
        this.context = context;
    }

    /**
     * A city counts as valid only when both its name and its location key are non-empty;
     * serialization and parsing both apply this rule.
     */
    private static boolean isValidCity(WeatherCity city) {
        return city != null && !TextUtils.isEmpty(city.getCityName()) &&
                !TextUtils.isEmpty(city.getLocationKey());
    }

    /**
     * Returns null for an invalid city, so callers then store null rather than incomplete JSON.
     */
    private String serializeCity(@NonNull WeatherCity city) {
        if (isValidCity(city)) {
            return new Gson().toJson(city);
        }
        return null;
    }

    /**
     * Always overwrites "LastCity", and also writes under the short address when one is given, so
     * a later lookup for the same address skips the remote city query.
     */
    private void saveLocatedCity(String loc, @NonNull WeatherCity city) {
        String cityJson = serializeCity(city);
        Log.d(TAG, "Save LocatedCity : " + loc + ", " + cityJson);
        Box.getBox(context, BOX).put("LastCity", cityJson);
        if (!TextUtils.isEmpty(loc)) {
            Box.getBox(context, BOX).put(loc, cityJson);
        }
    }

    /**
     * Weather JSON is keyed by the city's location key, in the same store as the city entries.
     */
    private void saveLastWeather(String loc, WeatherInfo info) {
        String json = new Gson().toJson(info);
        Log.d(TAG, "Save Last Weather : " + loc + ", " + json);
        Box.getBox(context, BOX).put(loc, json);
    }

    /**
     * A null argument selects the "LastCity" entry, while an empty string returns null without
     * reading. An entry that fails to parse or validate is overwritten with null, so the bad value
     * is not parsed again.
     */
    private WeatherCity loadLocatedCity(String loc) {
        String locKey = loc;
        if (loc == null) {
            locKey = "LastCity";
        }
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        final String content = Box.getBox(context, BOX).getString(locKey);
        WeatherCity city = null;
        if (!TextUtils.isEmpty(content)) {
            city = parseCity(content);
            if (city == null) {
                Box.getBox(context, BOX).put(locKey, null);
            }
        }
        Log.d(TAG, "Read LocatedCity : " + loc + ", " + content + ", " + city);
        return city;
    }

    /**
     * Reads the user-chosen city from UserSettings; a value that does not parse into a valid city
     * is cleared there.
     */
    private WeatherCity loadUserCity() {
        final String userCity = UserSettings.getString(context.getContentResolver(), USER_CITY_KEY);
        WeatherCity city = null;
        if (!TextUtils.isEmpty(userCity)) {
            city = parseCity(userCity);
            if (city == null) {
                cleanUserCity();
            }
        }
        Log.d(TAG, "Read UserCity : " + userCity + ", " + city);
        return city;
    }

    WeatherCity loadLastCity() {
        return loadLocatedCity(null);
    }

    WeatherCity getUserCity() {
        return loadUserCity();
    }

    /**
     * Gson failures are swallowed and yield null, just like an invalid city, so callers only need
     * a null check.
     */
    private WeatherCity parseCity(@NonNull String json) {
        WeatherCity city = null;
        try {
            city = new Gson().fromJson(json, WeatherCity.class);
            if (!isValidCity(city)) {
                city = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    public void cleanSavedWeatherInfo() {
        Log.d(TAG, "Clear All SavedInfo!!");
        Box.getBox(context, BOX).clear();
    }

    /**
     * Reads "WatchSyncAlert", wipes the whole store, then writes that value back, so it is the
     * only key that survives.
     */
    public void cleanSavedWeatherInfoExceptAlert() {
        String alert = Box.getBox(context, BOX).getString("WatchSyncAlert");
        cleanSavedWeatherInfo();
        Box.getBox(context, BOX).put("WatchSyncAlert", alert);
    }

    public void cleanUserCity() {
        Log.d(TAG, "Clean UserCity!!");
        UserSettings.putString(context.getContentResolver(), USER_CITY_KEY, null);
    }

    /**
     * The user-chosen city wins; the last located city is only a fallback.
     */
    public WeatherCity getLastCity() {
        WeatherCity city = getUserCity();
        if (city == null) {
            city = loadLastCity();
        }
        return city;
    }

    /**
     * Without an address there is no cache key, so null is returned and requestWeatherV3City falls
     * through to the remote lookup.
     */
    public WeatherCity getLastLocatedCity(@NonNull Location loc) {
        if (loc.getAddress() == null) {
            return null;
        }
        return getLastLocatedCity(loc.getAddress().toStringShort());
    }

    public WeatherCity getLastLocatedCity(String loc) {
        if (TextUtils.isEmpty(loc)) {
            return null;
        }
        return loadLocatedCity(loc);
    }

    public String getLastLocation() {
        return Box.getBox(context, BOX).getString("Location");
    }

    /**
     * Reads cached weather for whichever city getLastCity picks. The result is null when neither
     * city exists or nothing was saved under its location key.
     */
    public WeatherInfo getLastWeather() {
        WeatherCity city = getLastCity();
        WeatherInfo info = null;
        if (city != null) {
            info = loadLastWeather(city.getLocationKey());
        }
        return info;
    }

    /**
     * 判断用户是否选择了城市
     */
    public boolean isUserCity() {
        return getUserCity() != null;
    }

    /**
     * 定位修改的广播
     */
    public void registerLocationChanged() {
        IntentFilter filter = new IntentFilter("com.normezo.watch.companion.action.LocationReceived");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location loc = intent.getParcelableExtra("Location");
                Log.d(TAG, "Broadcast Receive Location : " + loc);
                if (loc != null) {
                    // A user-chosen city overrides location-driven updates, so the received
                    // location does not trigger a request.
                    if (isUserCity()) {
                        return;
                    }
                    requestWeatherASync(loc);
                }
            }
        }, filter);
    }

    public void registerWeatherListener(WeatherListener listener) {
        this.listener = listener;
    }

    /**
     * Does the work on the IO scheduler and delivers on the main thread. A city with a non-empty
     * location key takes precedence over loc; with neither, nothing is fetched. Exceptions are
     * logged and reported to Analytics, and the request then carries on with a null result.
     */
    public void requestWeatherASync(final Context context, final Location loc, final WeatherCity city) {
        Observable.create(new ObservableOnSubscribe<WeatherInfo>() {
            @Override
            public void subscribe(ObservableEmitter<WeatherInfo> emitter) {
                WeatherInfo weather = null;
                try {
                    if (city == null || TextUtils.isEmpty(city.getLocationKey())) {
                        if (loc != null) {
                            weather = WeatherManager.this.getWeatherByLocation(context, loc);
                        }
                    } else {
                        weather = WeatherManager.this.getWeatherByCity(context, city);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Request Weather Err!!", e);
                    Analytics.exception(context, new Exception("RequestWeather Err : " + loc + ",\n" + city, e));
                }
                // RxJava 2 turns a null onNext into an error, so a failed or empty lookup reaches
                // the listener as onReceiveWeatherError, never as a null weather.
                emitter.onNext(weather);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WeatherInfo>() {
            @Override
            public void accept(@NonNull WeatherInfo weatherInfo) {
                // The listener is read when the result is delivered, so whichever listener is
                // registered at that moment receives it.
                if (listener != null) {
                    listener.onReceiveWeather(weatherInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                if (listener != null) {
                    listener.onReceiveWeatherError();
                }
            }
        });
    }

    /**
     * 异步请求天气信息
     */
    public void requestWeatherASync(Location loc) {
        Log.d(TAG, "Request Weather by LBS!!");
        requestWeatherASync(context, loc, null);
    }

    public void requestWeatherASync(WeatherCity city) {
        Log.d(TAG, "Request Weather by WeatherCity : " + city);
        requestWeatherASync(context, null, city);
    }

    /**
     * The cached city for the location's short address is used first. Otherwise WeatherV3API is
     * asked, and null is returned when no location key comes back. A new city is cached even
     * without an address, in which case only "LastCity" is updated. If the response has a key but
     * no name, the city is still returned, but serializeCity yields null and null is what gets
     * stored.
     */
    @Nullable
    public WeatherCity requestWeatherV3City(Context context, @NonNull Location loc) {
        WeatherCity city = getLastLocatedCity(loc);
        if (city == null) {
            CloudWeatherCity cloudCity = WeatherV3API.getCity(context, loc);
            String locKey = null;
            String name = null;
            if (cloudCity != null) {
                locKey = cloudCity.getLocationKey();
                name = cloudCity.getName();
            }
            if (TextUtils.isEmpty(locKey)) {
                return null;
            }
            city = new WeatherCity();
            city.setCityName(name);
            city.setLocationKey(locKey);
            String shortAddress = null;
            if (loc.getAddress() != null) {
                shortAddress = loc.getAddress().toStringShort();
            }
            saveLocatedCity(shortAddress, city);
        }
        return city;
    }

    /**
     * Holds the short address, or null after a location error in WeatherService; getLastLocation
     * reads it back.
     */
    public void saveLocation(String loc) {
        Box.getBox(context, BOX).put("Location", loc);
    }

    /**
     * For an invalid city the json is null, which writes null to the setting just as cleanUserCity
     * does.
     */
    public void saveUserCity(@NonNull WeatherCity city) {
        Log.d(TAG, "Save UserCity : " + city);
        String json = serializeCity(city);
        Log.d(TAG, "Save UserCity : " + json);
        UserSettings.putString(context.getContentResolver(), USER_CITY_KEY, json);
    }

    private WeatherInfo getWeatherByLocation(Context context, @NonNull Location loc) {
        WeatherCity city = requestWeatherV3City(context, loc);
        if (city == null || TextUtils.isEmpty(city.getLocationKey())) {
            return null;
        }
        return getWeatherByCity(context, city);
    }

    /**
     * The four parts are fetched one after another, and a failure in one does not stop the rest.
     * After each success the whole partial info is saved, replacing the previous cache. Example:
     * if realtime succeeds and forecast returns null, the cache holds realtime data without
     * forecasts, and AQI and alerts are still attempted.
     */
    private WeatherInfo getWeatherByCity(Context context, WeatherCity city) {
        WeatherInfo info = new WeatherInfo();
        String loc = city.getLocationKey();
        if (fillRealtimeWeather(context, city, info)) {
            saveLastWeather(loc, info);
        }
        if (fillForecast(context, loc, info)) {
            saveLastWeather(loc, info);
        }
        if (fillAqi(context, loc, info)) {
            saveLastWeather(loc, info);
        }
        if (fillAlerts(context, loc, info)) {
            saveLastWeather(loc, info);
        }
        return info;
    }

    /**
     * A missing key gives null, and JSON that fails to parse also gives null.
     */
    private WeatherInfo loadLastWeather(String loc) {
        final String last = Box.getBox(context, BOX).getString(loc, null);
        Log.d(TAG, "Read Last Weather, LocationKey : " + loc + ", " + (last != null ? "NonNull" : "Null"));
        if (!TextUtils.isEmpty(last)) {
            try {
                return new Gson().fromJson(last, WeatherInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @NonNull
    public List<WeatherSearchedCity> searchCity(@NonNull String key) {
        Log.d(TAG, "Search City : " + key);
        List<WeatherSearchedCity> result = new ArrayList<WeatherSearchedCity>();
        List<CloudWeatherCity> list = WeatherV3API.getCitiesByName(context, key);
        if (list != null && list.size() > 0) {
            WeatherSearchedCity searchedCity;
            for (CloudWeatherCity city : list) {
                if (city.getStatus() == 0) {
                    searchedCity = new WeatherSearchedCity();
                    searchedCity.setCityInfo(city);
                    searchedCity.setCityName(city.getName());
                    searchedCity.setAffiliation(city.getAffiliation());
                    result.add(searchedCity);
                }
            }
        }
        return result;
    }

    /**
     * Runs the search on a new thread and passes the list to action on the main thread.
     */
    public void searchCityASync(@NonNull final String key, @NonNull final Consumer<List<WeatherSearchedCity>> action) {
        Log.d(TAG, "Search City ASync!!");
        Observable.create(new ObservableOnSubscribe<List<WeatherSearchedCity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WeatherSearchedCity>> emitter) {
                emitter.onNext(searchCity(key));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * AQI and PM2.5 strings are parsed with -1 as the fallback, and the level and its description
     * derive from the parsed AQI. Returns true whenever a response arrived, even if both fields
     * were empty.
     */
    private boolean fillAqi(Context context, String locationKey, WeatherInfo info) {
        CloudWeatherAQIRealtime realtime = WeatherV3API.getAQIRealtime(context, locationKey);
        if (realtime == null) {
            return false;
        }
        String aqi = realtime.getAqi();
        String pm25 = realtime.getPm25();
        if (!TextUtils.isEmpty(aqi)) {
            info.setAqi(NumUtil.toInt(aqi, -1));
            info.setAqiLevel(WeatherWatchExtender.toAqiLevel(info.getAqi()));
            info.setAqiLevelDescription(WeatherWatchExtender.toAqiLevelDescription(context, info.getAqiLevel()));
        }
        if (!TextUtils.isEmpty(pm25)) {
            info.setPm25(NumUtil.toInt(pm25, -1));
        }
        return true;
    }

    /**
     * Stamps the fetch time and maps the cloud weather code to the app's own code. Fields missing
     * from the response stay unset. Returns false only when there is no response at all.
     */
    private boolean fillRealtimeWeather(Context context, WeatherCity city, WeatherInfo info) {
        CloudWeatherRealtime realtime = WeatherV3API.getWeatherRealtime(context, city.getLocationKey());
        if (realtime == null) {
            return false;
        }
        info.setTime(System.currentTimeMillis());
        info.setWeather(WeatherUtil.toOurWeatherCode(realtime.getWeather()));
        CloudWeatherRealtime.UnitValue temperature = realtime.getTemperature();
        if (temperature != null) {
            String value = temperature.getValue();
            if (!TextUtils.isEmpty(value)) {
                info.setTemperature(NumUtil.toInt(value));
            }
        }
        String uvIndex = realtime.getUvIndex();
        if (!TextUtils.isEmpty(uvIndex)) {
            info.setUv(WeatherUtil.formatUV(context, NumUtil.toInt(uvIndex, -1)));
        }
        info.setCity(city.getCityName());
        String humidity = WeatherUtil.formatHumidity(realtime.getHumidity());
        if (!TextUtils.isEmpty(humidity)) {
            info.setSd(humidity);
        }
        if (realtime.getWind() != null) {
            String windDirection = WeatherUtil.formatWindDirection(context, realtime.getWind().getDirection());
            String windSpeed = WeatherUtil.formatWindSpeed(context, realtime.getWind().getSpeed());
            if (!TextUtils.isEmpty(windDirection)) {
                info.setWindDirection(windDirection);
            }
            if (!TextUtils.isEmpty(windSpeed)) {
                info.setWindStrength(windSpeed);
            }
        }
        return true;
    }

    /**
     * Requests five days and always builds five items with day numbers 1 to 5. Shorter arrays
     * leave the later items partly empty: with 3 weather entries and 5 temperature entries, days 4
     * and 5 get a temperature but no weather codes. Fails only when both arrays are null.
     */
    private boolean fillForecast(Context context, String locationKey, WeatherInfo info) {
        CloudWeatherForecast forecast = WeatherV3API.getWeatherForecast(context, locationKey, 5);
        if (forecast == null) {
            return false;
        }
        CloudWeatherForecast.FromTo[] weather = forecast.getWeather().getValue();
        CloudWeatherForecast.FromTo[] temperature = forecast.getTemperature().getValue();
        if (weather == null && temperature == null) {
            return false;
        }
        WeatherInfo.Forecast[] forecasts = new WeatherInfo.Forecast[5];
        WeatherInfo.Forecast item;
        for (int i = 1; i <= 5; i++) {
            item = new WeatherInfo.Forecast();
            forecasts[i - 1] = item;
            item.setDay(i);
            if (weather != null && weather.length >= i) {
                item.setWeatherFrom(WeatherUtil.toOurWeatherCode(weather[i - 1].getFrom()));
                item.setWeatherTo(WeatherUtil.toOurWeatherCode(weather[i - 1].getTo()));
            }
            if (temperature != null && temperature.length >= i) {
                item.setTemperature(WeatherUtil.formatTemperature(forecast.getTemperature().getUnit(), temperature[i - 1]));
            }
        }
        info.setForecasts(forecasts);
        return true;
    }

    /**
     * Only the first alert of the list is kept.
     */
    private boolean fillAlerts(Context context, String locationKey, WeatherInfo info) {
        List<CloudWeatherAlerts.Alert> alerts = WeatherV3API.getAlerts(context, locationKey);
        if (alerts == null || alerts.size() == 0) {
            return false;
        }
        CloudWeatherAlerts.Alert cloudAlert = alerts.get(0);
        WeatherInfo.Alert alert = new WeatherInfo.Alert();
        alert.setTitle(cloudAlert.getTitle());
        alert.setDetail(cloudAlert.getDetail());
        alert.setLevel(cloudAlert.getLevel());
        alert.setType(cloudAlert.getType());
        alert.setTime_pub(cloudAlert.getPubTime());
        info.setAlert(alert);
        return true;
    }

    /**
     * Stores the application context, so the long-lived instance holds no shorter-lived context.
     */
    public static WeatherManager getManager(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }
}
