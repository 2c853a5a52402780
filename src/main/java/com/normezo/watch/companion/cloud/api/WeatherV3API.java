package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.bean.CloudWeatherAQIRealtime;
import com.normezo.watch.companion.cloud.bean.CloudWeatherAlerts;
import com.normezo.watch.companion.cloud.bean.CloudWeatherCity;
import com.normezo.watch.companion.cloud.bean.CloudWeatherForecast;
import com.normezo.watch.companion.cloud.bean.CloudWeatherRealtime;
import com.normezo.watch.companion.location.Location;
import com.normezo.watch.util.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The cloud's weather (v3): the city of a location or of a name, and a city's realtime weather,
 * forecast, air quality and alerts by its location key. Each call blocks on the network and gives
 * null when the cloud does not answer with a body it can read.
 */
public class WeatherV3API {
    private static final String TAG = "Cloud-API-WeatherV3";
    private static final Type CITIES = new TypeToken<List<CloudWeatherCity>>() {}.getType();

    /** The first city the cloud finds at the location. */
    public static CloudWeatherCity getCity(Context context, Location loc) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(loc.getLatitude()));
        params.put("longitude", String.valueOf(loc.getLongitude()));
        List<CloudWeatherCity> cities = get(context, Cloud.urlWeatherCityByLocation(), params, CITIES);
        return cities != null && !cities.isEmpty() ? cities.get(0) : null;
    }

    public static List<CloudWeatherCity> getCitiesByName(Context context, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        return get(context, Cloud.urlWeatherCityByName(), params, CITIES);
    }

    public static CloudWeatherRealtime getWeatherRealtime(Context context, String locationKey) {
        return get(context, Cloud.urlWeatherRealtime(), byKey(locationKey), CloudWeatherRealtime.class);
    }

    /** The forecast of the next days. */
    public static CloudWeatherForecast getWeatherForecast(Context context, String locationKey, int days) {
        Map<String, String> params = byKey(locationKey);
        params.put("days", String.valueOf(days));
        return get(context, Cloud.urlWeatherForecast(), params, CloudWeatherForecast.class);
    }

    public static CloudWeatherAQIRealtime getAQIRealtime(Context context, String locationKey) {
        return get(context, Cloud.urlWeatherAQIRealtime(), byKey(locationKey), CloudWeatherAQIRealtime.class);
    }

    public static List<CloudWeatherAlerts.Alert> getAlerts(Context context, String locationKey) {
        CloudWeatherAlerts alerts = get(context, Cloud.urlWeatherAlerts(), byKey(locationKey), CloudWeatherAlerts.class);
        return alerts != null ? alerts.getAlerts() : null;
    }

    private static Map<String, String> byKey(String locationKey) {
        Map<String, String> params = new HashMap<>();
        params.put("locationKey", locationKey);
        return params;
    }

    private static <T> T get(Context context, String url, Map<String, String> params, Type type) {
        Request request = CloudClient.newGet(url, null, params);
        if (request == null) {
            return null;
        }
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                return new Gson().fromJson(body, type);
            }
        } catch (Exception e) {
            Log.e(TAG, "Get " + url + " Failed!!", e);
        }
        return null;
    }
}
