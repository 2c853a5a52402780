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
    private static final String HOST = "https://api-watch.example";
    private static final String HOST_OVERSEA = "https://api-watch-us.example";
    private static final String HOST_TEST = "https://api-watch-staging.example";
    private static String sHost = HOST;
    /** Whether setHost chose the cloud; updateHosts leaves it then. */
    private static boolean sHostSet;
    private static Cloud sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Points every address at url (scheme, host and port, e.g. "http://127.0.0.1:8080/"). */
    public static void setHost(String url) {
        sHost = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        sHostSet = true;
    }

    /** Picks the cloud of the account's region (or the test cloud), unless setHost chose one. */
    public void updateHosts(boolean oversea, boolean testHosts) {
        if (!sHostSet) {
            sHost = testHosts ? HOST_TEST : oversea ? HOST_OVERSEA : HOST;
        }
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

    /** The parameters that describe the app to the cloud: its name, platform and country. */
    public static class SysParams {
        public static Map<String, String> get(Context context) {
            Map<String, String> params = new HashMap<>();
            params.put("appname", context.getPackageName());
            params.put("appplatform", "android_phone");
            params.put("country", Locale.getDefault().getCountry());
            return params;
        }
    }

    /** The cloud's address: scheme, host and port, without a trailing slash. */
    public static String urlBase() {
        return sHost;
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

    /** The watch face store's page (SkinStoreFragment). */
    public static String urlFaceStore() {
        return sHost + "/facestore";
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

    /** The watches bound to user uid. */
    public static String urlDeviceBindAPI(String uid) {
        return sHost + "/v1/devices/" + uid;
    }

    /** One watch (by its device id) bound to user uid. */
    public static String urlDeviceBindAPI(String uid, String deviceId) {
        return urlDeviceBindAPI(uid) + "/" + deviceId;
    }

    /** A part of one bound watch's record, e.g. "binding". */
    public static String urlDeviceBindAPI(String uid, String deviceId, String part) {
        return urlDeviceBindAPI(uid, deviceId) + "/" + part;
    }

    /** Where user uid registers a file of the app appName for upload. */
    public static String urlFileUpload(String uid, String appName) {
        return sHost + "/v1/files/" + uid + "/" + appName;
    }

    /** The firstbeat history of one type (VO2_MAX, SPORT_LOAD) of user uid. */
    public static String urlFirstbeat(String uid, String type) {
        return sHost + "/v1/firstbeat/" + uid + "/" + type;
    }

    /** The daily health data of user uid from watches of deviceType. */
    public static String urlHealthData(String uid, int deviceType) {
        return sHost + "/v1/healthdata/" + uid + "/" + deviceType;
    }

    /** When the cloud last took health data of user uid. */
    public static String urlHealthDataSyncTime(String uid) {
        return sHost + "/v1/healthsync/" + uid;
    }

    /** The heart rates of user uid. */
    public static String urlHeartRateData(String uid) {
        return sHost + "/v1/heartrate/" + uid;
    }

    /** The heart rate of user uid at timestamp (seconds). */
    public static String urlDelHeartRate(String uid, long timestamp) {
        return urlHeartRateData(uid) + "/" + timestamp;
    }

    /** The user's profile as the Xiaomi account has it. */
    public static String urlMiUserInfoAPI() {
        return sHost + "/v1/miprofile";
    }

    /** Where the user's profile is posted. */
    public static String urlUserInfoAPI() {
        return sHost + "/v1/profile";
    }

    /** The profile of user uid. */
    public static String urlUserInfoAPI(String uid) {
        return urlUserInfoAPI() + "/" + uid;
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

    /** The user's Alipay binding: GET its sign-in request and state, POST an auth code to bind. */
    public static String urlAlipayAuth() {
        return sHost + "/v1/thirdbind/alipay/auth";
    }

    /** The bound Alipay user's nick name and id. */
    public static String urlAlipayUserInfo() {
        return sHost + "/v1/thirdbind/alipay/userinfo";
    }

    /** Where the Alipay binding is ended. */
    public static String urlUnbindAlipay() {
        return sHost + "/v1/thirdbind/alipay/unbind";
    }

    /** The QR code that binds the user's WeChat to the official account. */
    public static String urlQueryWeixinQrcode() {
        return sHost + "/v1/thirdbind/weixin/qrcode";
    }

    /** The user's WeChat binding (the WeChat nick name once bound). */
    public static String urlQueryWeixinStatus() {
        return sHost + "/v1/thirdbind/weixin/status";
    }

    /** User uid's membership of the watch ROM's preview (dev) channel. */
    public static String urlDevChannelAPI(String uid) {
        return sHost + "/v1/devchannel/" + uid;
    }

    /** Where the phone's and watch's statistics of user uid are posted. */
    public static String urlUploadStatisticsUrl(String uid) {
        return sHost + "/v1/statistics/" + uid;
    }
}
