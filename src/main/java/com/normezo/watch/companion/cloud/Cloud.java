package com.normezo.watch.companion.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.AccountManager;
import com.normezo.passport.entity.Token;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.util.AppUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Addresses on the watch cloud, the headers and query parameters that every call carries, and the
 * HTTP client that sends them. setHost points the app at another cloud (tests and the start run
 * use the stand-in cloud server on loopback).
 */
public class Cloud {
    private static String sHost = "https://api-watch.example";
    private static Cloud sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Points every address at url (scheme, host and port, e.g. "http://127.0.0.1:8080/"). */
    public static void setHost(String url) {
        sHost = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static synchronized Cloud get() {
        if (sInstance == null) {
            sInstance = new Cloud();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * The signed-in user's token, or null while no one is signed in (the cloud is then not called).
     * Not on the main thread: the account may renew the token over the network first.
     */
    public static Token getToken() {
        Token token = AccountManager.getDefault(CompanionApplication.getContext()).getToken();
        return token == null || TextUtils.isEmpty(token.getAccessToken()) ? null : token;
    }

    /** The headers of every call: the user's app token, the app and its version, the language. */
    public Map<String, String> newHeaders(Token token) {
        Context context = CompanionApplication.getContext();
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", token.getAccessToken());
        headers.put("appname", context.getPackageName());
        headers.put("cv", String.valueOf(AppUtil.getVersionCode(context)));
        headers.put("lang", Locale.getDefault().toString());
        return headers;
    }

    /** The query parameters of every call: a request id and the phone's time. */
    public Map<String, String> newQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("r", UUID.randomUUID().toString());
        params.put("t", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /** The app's help pages. */
    public static String urlHelp() {
        return sHost + "/help";
    }

    /** The help pages of each watch model (HelpActivity, EverestHelpFragment). */
    public static String urlHuangheHelp() {
        return sHost + "/help/huanghe";
    }

    public static String urlEverestHelp() {
        return sHost + "/help/everest";
    }

    public static String urlEverestOverseaHelp() {
        return sHost + "/help/everest/oversea";
    }

    /** The Everest watch's keys and gestures. */
    public static String urlKeyHelp() {
        return sHost + "/help/everest/keys";
    }

    /** The app's own help page and the common problems page. */
    public static String urlAppHelp() {
        return sHost + "/help/app";
    }

    public static String urlCommonHelp() {
        return sHost + "/help/common";
    }

    /** The AGPS files of one kind (AGPSZIP, EPHZIP), newest first. */
    public static String urlAGPSDataAPI(String productName) {
        return sHost + "/v1/agps/" + productName;
    }

    /** The newest version of the app for its type and channel. */
    public static String urlUserForceUpgradeAPI() {
        return sHost + "/v1/apps/upgrade";
    }

    public static String urlSportHistory() {
        return sHost + "/v1/sport/run/history";
    }

    public static String urlSportDetail() {
        return sHost + "/v1/sport/run/detail";
    }

    public static String urlSportStatistics() {
        return sHost + "/v1/sport/run/statistics";
    }

    public static String urlDeleteSportRecord() {
        return sHost + "/v1/sport/run/delete";
    }

    /** The app's settings kept on the cloud, by name. */
    public static String urlAppSettingsAPI() {
        return sHost + "/v1/apps/settings";
    }

    /** The user's settings (key and value pairs). */
    public static String urlUserSettingsAPI() {
        return sHost + "/v1/users/settings";
    }

    /** The weather cities at a latitude and longitude, nearest first. */
    public static String urlWeatherCityByLocation() {
        return sHost + "/v3/weather/city/location";
    }

    /** The weather cities whose name holds a text. */
    public static String urlWeatherCityByName() {
        return sHost + "/v3/weather/city/search";
    }

    /** A city's weather now, by its location key. */
    public static String urlWeatherRealtime() {
        return sHost + "/v3/weather/realtime";
    }

    /** A city's forecast of the next days. */
    public static String urlWeatherForecast() {
        return sHost + "/v3/weather/forecast";
    }

    /** A city's air quality now. */
    public static String urlWeatherAQIRealtime() {
        return sHost + "/v3/weather/aqi";
    }

    /** A city's weather alerts in force. */
    public static String urlWeatherAlerts() {
        return sHost + "/v3/weather/alerts";
    }
}
