package com.normezo.watch.companion.cloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normezo.passport.server.StandInAccountServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the watch cloud API (not rebuilt): a plain HTTP server on loopback that keeps what
 * it is sent, per user, in memory and answers the app's calls (Cloud's addresses; Cloud.setHost
 * points the app at url()). The caller is the user the account stand-in gave the request's
 * apptoken header to; any other token gets 401 with code 0105 in its data.
 * <ul>
 * <li>/v1/sport/run/history: POST stores a summary as the watch uploads it (trackid, source, type
 * replace an older one); GET lists a source's summaries, newest first, by trackid or by the months
 * from..to ("yyyy-MM"), at most count.</li>
 * <li>/v1/sport/run/detail: POST stores a detail (trackid, source); GET gives one.</li>
 * <li>/v1/sport/run/statistics: GET the totals (runtime, calorie, dis, count) of a source.</li>
 * <li>/v1/sport/run/delete: DELETE a record (summary and detail) by trackid and source.</li>
 * <li>/v1/users/settings: POST a JSON object of settings, merged into the user's.</li>
 * <li>/v1/agps/TYPE: GET the files of the last days days, newest first; the file itself lies at
 * its fileUrl without sign-in. Files come from putAgpsFile.</li>
 * <li>/v1/apps/upgrade: GET the newest entry (highest versionCode) of putAppUpgrade for the
 * appType and appChannel asked; an empty body when there is none.</li>
 * <li>/v3/weather/city/location: GET the cities of putWeatherCity nearest the latitude and
 * longitude first; /v3/weather/city/search: GET those whose name or affiliation holds name.</li>
 * <li>/v3/weather/KIND (realtime, forecast, aqi, alerts): GET what putWeather set for the
 * locationKey (a forecast cut to days), 404 when nothing was set.</li>
 * <li>/v1/apps/settings: GET the app setting settingName (from putAppSetting) as {name: value};
 * {} when there is none.</li>
 * </ul>
 * Sport replies carry the cloud's envelope: code 1 (50001 when nothing was found), message, data.
 * A new endpoint is one more on(path, endpoint) in the constructor.
 */
public final class StandInCloudServer {
    private static final String AGPS = "/v1/agps/";
    private static final String WEATHER = "/v3/weather/";

    /** One endpoint: answers the calls to its path (and below it). */
    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    /** What a user has sent. */
    static final class User {
        final Map<String, JsonObject> summaries = new LinkedHashMap<>();
        final Map<String, JsonObject> details = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    /** One request: method, path, query, body and the calling user (null before sign-in). */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        final User user;
        private final HttpExchange mExchange;

        Call(HttpExchange exchange, User user) throws IOException {
            mExchange = exchange;
            this.user = user;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = form(exchange.getRequestURI().getRawQuery());
            body = new String(read(exchange.getRequestBody()), "UTF-8");
        }

        public String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        public void reply(int status, String contentType, byte[] content) throws IOException {
            mExchange.getResponseHeaders().set("Content-Type", contentType);
            mExchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            try (OutputStream out = mExchange.getResponseBody()) {
                out.write(content);
            }
        }

        public void json(int status, Object json) throws IOException {
            reply(status, "application/json", String.valueOf(json).getBytes("UTF-8"));
        }

        /** A reply in the cloud's envelope: code 1 with data, or 50001 without. */
        public void envelope(JsonElement data) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", data == null ? 50001 : 1);
            reply.addProperty("message", data == null ? "empty" : "success");
            if (data != null) {
                reply.add("data", data);
            }
            json(200, reply);
        }
    }

    private final HttpServer mServer;
    private final StandInAccountServer mAccounts;
    private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> mAgpsFiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mAgpsData = new ConcurrentHashMap<>();
    private final List<JsonObject> mUpgrades = new ArrayList<>();
    private final List<JsonObject> mCities = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> mWeather = new ConcurrentHashMap<>();
    private final Map<String, String> mAppSettings = new ConcurrentHashMap<>();

    private StandInCloudServer(StandInAccountServer accounts) throws IOException {
        mAccounts = accounts;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                byte[] text = String.valueOf(e).getBytes("UTF-8");
                exchange.sendResponseHeaders(500, text.length);
                exchange.getResponseBody().write(text);
                exchange.close();
            }
        });
        on("/v1/sport/run/history", this::history);
        on("/v1/sport/run/detail", this::detail);
        on("/v1/sport/run/statistics", this::statistics);
        on("/v1/sport/run/delete", this::delete);
        on("/v1/users/settings", this::settings);
        on(AGPS, this::agps);
        on("/v1/apps/upgrade", this::upgrade);
        on(WEATHER, this::weather);
        on(WEATHER + "city/location", this::citiesByLocation);
        on(WEATHER + "city/search", this::citiesByName);
        on("/v1/apps/settings", this::appSettings);
    }

    /** Starts a cloud whose callers are the users of accounts. */
    public static StandInCloudServer start(StandInAccountServer accounts) throws IOException {
        StandInCloudServer server = new StandInCloudServer(accounts);
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Adds an AGPS file of type (AGPSZIP, EPHZIP) made at time (milliseconds). */
    public void putAgpsFile(String type, String name, byte[] data, long time) {
        JsonObject file = new JsonObject();
        file.addProperty("fileName", name);
        file.addProperty("fileUrl", url() + AGPS.substring(1) + type + "/files/" + name);
        file.addProperty("fileSize", data.length);
        file.addProperty("createTime", time);
        mAgpsFiles.computeIfAbsent(type, key -> new ArrayList<>()).add(file);
        mAgpsData.put(type + "/files/" + name, data);
    }

    /** Adds an app version entry (the fields of CloudAppUpgradeInfo) as JSON. */
    public synchronized void putAppUpgrade(String json) {
        mUpgrades.add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Adds a weather city (the fields of CloudWeatherCity) as JSON. */
    public void putWeatherCity(String json) {
        mCities.add(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Sets a city's weather of one kind as JSON: realtime, forecast, aqi or alerts (the fields of
     * CloudWeatherRealtime, CloudWeatherForecast, CloudWeatherAQIRealtime, CloudWeatherAlerts).
     */
    public void putWeather(String kind, String locationKey, String json) {
        mWeather.put(kind + "/" + locationKey, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Sets the app setting name (the same for every user). */
    public void putAppSetting(String name, String value) {
        mAppSettings.put(name, value);
    }

    /** The settings user uid has sent so far. */
    public Map<String, String> settingsOf(String uid) {
        User user = mUsers.get(uid);
        return user == null ? new HashMap<>() : new HashMap<>(user.settings);
    }

    /** Adds an endpoint at path; the longest path that a request's path starts with answers it. */
    public void on(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(AGPS) && mAgpsData.containsKey(path.substring(AGPS.length()))) {
            new Call(exchange, null).reply(200, "application/octet-stream", mAgpsData.get(path.substring(AGPS.length())));
            return;
        }
        String uid = mAccounts.userOfAppToken(exchange.getRequestHeaders().getFirst("apptoken"));
        Call call = new Call(exchange, uid == null ? null : mUsers.computeIfAbsent(uid, key -> new User()));
        String match = null;
        for (String prefix : mEndpoints.keySet()) {
            if (path.startsWith(prefix) && (match == null || prefix.length() > match.length())) {
                match = prefix;
            }
        }
        if (match == null) {
            call.json(404, "{}");
        } else if (uid == null) {
            call.json(401, "{\"code\":0,\"message\":\"unauthorized\",\"data\":{\"code\":\"0105\"}}");
        } else {
            mEndpoints.get(match).handle(call);
        }
    }

    private static String key(JsonObject record, boolean withType) {
        return record.get("trackid").getAsLong() + "/" + record.get("source").getAsString()
                + (withType ? "/" + record.get("type").getAsInt() : "");
    }

    private void history(Call call) throws IOException {
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                JsonObject summary = JsonParser.parseString(call.body).getAsJsonObject();
                call.user.summaries.put(key(summary, true), summary);
                call.envelope(new JsonObject());
                return;
            }
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject summary : call.user.summaries.values()) {
                long trackId = summary.get("trackid").getAsLong();
                String at = month.format(new Date(trackId * 1000L));
                boolean wanted = call.param("trackid").isEmpty()
                        ? at.compareTo(call.param("from")) >= 0 && at.compareTo(call.param("to")) <= 0
                        : call.param("trackid").equals(String.valueOf(trackId));
                if (wanted && summary.get("source").getAsString().equals(call.param("source"))) {
                    found.add(summary);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("trackid").getAsLong(), a.get("trackid").getAsLong()));
            JsonArray list = new JsonArray();
            for (int i = 0; i < found.size() && i < Integer.parseInt(call.param("count")); i++) {
                list.add(found.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("summary", list);
            call.envelope(data);
        }
    }

    private void detail(Call call) throws IOException {
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                JsonObject detail = JsonParser.parseString(call.body).getAsJsonObject();
                call.user.details.put(key(detail, false), detail);
                call.envelope(new JsonObject());
            } else {
                call.envelope(call.user.details.get(call.param("trackid") + "/" + call.param("source")));
            }
        }
    }

    private void statistics(Call call) throws IOException {
        int runtime = 0;
        int count = 0;
        double calorie = 0;
        double dis = 0;
        synchronized (call.user) {
            for (JsonObject summary : call.user.summaries.values()) {
                if (summary.get("source").getAsString().equals(call.param("source"))) {
                    runtime += summary.has("run_time") ? summary.get("run_time").getAsInt() : 0;
                    calorie += summary.has("calorie") ? summary.get("calorie").getAsDouble() : 0;
                    dis += summary.has("dis") ? summary.get("dis").getAsDouble() : 0;
                    count++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("runtime", runtime);
        data.addProperty("calorie", calorie);
        data.addProperty("dis", dis);
        data.addProperty("count", count);
        call.envelope(data);
    }

    private void delete(Call call) throws IOException {
        String record = call.param("trackid") + "/" + call.param("source");
        boolean found;
        synchronized (call.user) {
            found = call.user.details.remove(record) != null;
            found |= call.user.summaries.keySet().removeIf(key -> key.startsWith(record + "/"));
        }
        call.json(found ? 200 : 404, found ? "{\"code\":1}" : "{\"code\":50001}");
    }

    private void settings(Call call) throws IOException {
        synchronized (call.user) {
            for (Map.Entry<String, JsonElement> setting : JsonParser.parseString(call.body).getAsJsonObject().entrySet()) {
                call.user.settings.put(setting.getKey(),
                        setting.getValue().isJsonNull() ? null : setting.getValue().getAsString());
            }
        }
        call.json(200, "{}");
    }

    private void agps(Call call) throws IOException {
        long since = System.currentTimeMillis() - Long.parseLong(call.param("days")) * 24 * 3600 * 1000;
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : mAgpsFiles.getOrDefault(call.path.substring(AGPS.length()), new ArrayList<>())) {
            if (file.get("createTime").getAsLong() >= since) {
                files.add(file);
            }
        }
        files.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        files.forEach(list::add);
        call.json(200, list);
    }

    private synchronized void upgrade(Call call) throws IOException {
        JsonObject newest = null;
        for (JsonObject entry : mUpgrades) {
            boolean wanted = entry.get("appType").getAsString().equals(call.param("appType"))
                    && (!entry.has("appChannel") || entry.get("appChannel").getAsString().equals(call.param("appChannel")));
            if (wanted && (newest == null || entry.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = entry;
            }
        }
        call.json(200, newest == null ? "" : newest);
    }

    private void citiesByLocation(Call call) throws IOException {
        double latitude = Double.parseDouble(call.param("latitude"));
        double longitude = Double.parseDouble(call.param("longitude"));
        List<JsonObject> cities = new ArrayList<>(mCities);
        cities.sort(Comparator.comparingDouble(city -> Math.hypot(
                city.get("latitude").getAsDouble() - latitude, city.get("longitude").getAsDouble() - longitude)));
        JsonArray list = new JsonArray();
        cities.forEach(list::add);
        call.json(200, list);
    }

    private void citiesByName(Call call) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject city : mCities) {
            if (city.get("name").getAsString().contains(call.param("name"))
                    || city.has("affiliation") && city.get("affiliation").getAsString().contains(call.param("name"))) {
                list.add(city);
            }
        }
        call.json(200, list);
    }

    private void weather(Call call) throws IOException {
        String kind = call.path.substring(WEATHER.length());
        JsonObject weather = mWeather.get(kind + "/" + call.param("locationKey"));
        if (weather == null) {
            call.json(404, "{}");
            return;
        }
        weather = weather.deepCopy();
        if ("forecast".equals(kind) && !call.param("days").isEmpty()) {
            for (String series : new String[]{"weather", "temperature"}) {
                if (weather.has(series)) {
                    JsonArray days = weather.getAsJsonObject(series).getAsJsonArray("value");
                    while (days.size() > Integer.parseInt(call.param("days"))) {
                        days.remove(days.size() - 1);
                    }
                }
            }
        }
        call.json(200, weather);
    }

    private void appSettings(Call call) throws IOException {
        JsonObject reply = new JsonObject();
        String name = call.param("settingName");
        if (mAppSettings.containsKey(name)) {
            reply.addProperty(name, mAppSettings.get(name));
        }
        call.json(200, reply);
    }

    private static Map<String, String> form(String query) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
