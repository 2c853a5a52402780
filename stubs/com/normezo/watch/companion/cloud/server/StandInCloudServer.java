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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * appType and appChannel asked that is newer than the versionCode sent; an empty body when there
 * is none.</li>
 * <li>/v1/users/settings GET: the settings under key (all whose key starts with it when prefix is
 * true), as one JSON object.</li>
 * <li>/v1/devices/UID[/DEVICEID[/binding]]: POST a binding (kept by deviceId), GET the user's
 * bindings as items, DELETE one (404 when unknown); GET .../binding is 409 while another user has
 * the watch bound, else 200.</li>
 * <li>/v1/files/UID/APP: POST a file's description (kept as sent, filesOf; a log's holds the
 * feedback's contact and content, and no fileName when there are no logs); the reply's putURI takes
 * the file by PUT and its getURI gives it back, both without sign-in.</li>
 * <li>/v1/profile[/UID]: POST the user's profile (lastUpdateTime set to now), GET it (404 before).
 * Any other path, the Xiaomi account's profile (/v1/miprofile) among them, is 404.</li>
 * <li>/v1/healthdata/UID/TYPE: GET the days startDay..endDay of putHealthDay as items (summary
 * only, unless queryType is detail). /v1/healthsync/UID: lastSyncTime, the time of the last
 * putHealthDay (seconds). /v1/heartrate/UID: GET the heart rates of putHeartRate from startTime
 * to endTime, newest first, at most limit.</li>
 * <li>/v1/firstbeat/UID/TYPE: GET the items of putFirstbeat from startDay to endDay.</li>
 * <li>/v3/weather/city/location: GET the cities of putWeatherCity nearest the latitude and
 * longitude first; /v3/weather/city/search: GET those whose name or affiliation holds name.</li>
 * <li>/v3/weather/KIND (realtime, forecast, aqi, alerts): GET what putWeather set for the
 * locationKey (a forecast cut to days), 404 when nothing was set.</li>
 * <li>/v1/apps/settings: GET the app setting settingName (from putAppSetting) as {name: value};
 * {} when there is none.</li>
 * <li>/v1/thirdbind/alipay/auth: GET the Alipay sign-in request (data.authInfo) and data.status (1
 * while the user has Alipay bound); POST an authCode (form) binds the Alipay user of putAlipayUser
 * and answers data.nickName (400 for an unknown code). .../alipay/userinfo: POST answers the bound
 * user's data.nick_name and data.third_userid (404 unbound); .../alipay/unbind: POST with that
 * third_app_uid ends the binding (404 else). /v1/thirdbind/weixin/qrcode: GET a QR ticket for
 * wxname (data.ticket, data.toUserName) that scanWeixinQrcode binds; .../weixin/status: GET
 * data.nickname of the bound WeChat ({} in data before).</li>
 * <li>/v1/devchannel/UID: GET isInRomPreview; POST {"sn"} joins the preview channel, DELETE
 * leaves it (404 when not in).</li>
 * <li>/v1/statistics/UID: POST a statistics record, kept (statisticsOf).</li>
 * <li>/help[/TOPIC...]: a plain page titled with its path, without sign-in (the help pages).</li>
 * <li>/facestore: the watch face store's page, a button per face of putFace that calls the app's
 * syncWatchSkin with the face's name and skin_bin, its file at /facestore/NAME (no sign-in).</li>
 * <li>/users/UID/mobileAppActivities: POST a record of what the app did (activityType), kept
 * (activitiesOf).</li>
 * </ul>
 * Sport replies carry the cloud's envelope: code 1 (50001 when nothing was found), message, data.
 * A new endpoint is one more on(path, endpoint) in the constructor.
 */
public final class StandInCloudServer {
    private static final String AGPS = "/v1/agps/";
    private static final String BLOBS = "/v1/blobs/";
    private static final String WEATHER = "/v3/weather/";
    private static final String FACE_STORE = "/facestore";

    /** One endpoint: answers the calls to its path (and below it). */
    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    /** What a user has sent. */
    static final class User {
        final Map<String, JsonObject> summaries = new LinkedHashMap<>();
        final Map<String, JsonObject> details = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Map<String, JsonObject> healthDays = new LinkedHashMap<>();
        final List<JsonObject> heartRates = new ArrayList<>();
        final Map<String, List<JsonObject>> firstbeat = new HashMap<>();
        JsonObject profile;
        long healthSyncTime = -1;
        String[] alipay;
        String weixin;
        String previewSn;
        final List<String> statistics = new ArrayList<>();
        final List<String> activities = new ArrayList<>();
        final List<JsonObject> files = new ArrayList<>();
    }

    /** One request: method, path, query, body and the calling user (null before sign-in). */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        final byte[] raw;
        final User user;
        private final HttpExchange mExchange;

        Call(HttpExchange exchange, User user) throws IOException {
            mExchange = exchange;
            this.user = user;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = form(exchange.getRequestURI().getRawQuery());
            raw = read(exchange.getRequestBody());
            body = new String(raw, "UTF-8");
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
    private final Map<String, byte[]> mBlobs = new ConcurrentHashMap<>();
    private final List<JsonObject> mCities = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> mWeather = new ConcurrentHashMap<>();
    private final Map<String, String> mAppSettings = new ConcurrentHashMap<>();
    private final Map<String, String[]> mAlipayUsers = new ConcurrentHashMap<>();
    private final Map<String, User> mWeixinTickets = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFaces = new ConcurrentHashMap<>();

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
        on("/v1/devices/", this::devices);
        on("/v1/files/", this::files);
        on("/v1/profile", this::profile);
        on("/v1/healthdata/", call -> items(call, call.user.healthDays.values(), "date", call.param("startDay"), call.param("endDay")));
        on("/v1/healthsync/", call -> call.json(200, "{\"lastSyncTime\":" + call.user.healthSyncTime + "}"));
        on("/v1/heartrate/", this::heartRates);
        on("/v1/firstbeat/", call -> items(call, call.user.firstbeat.getOrDefault(last(call.path), new ArrayList<>()), "date",
                call.param("startDay"), call.param("endDay")));
        on(WEATHER, this::weather);
        on(WEATHER + "city/location", this::citiesByLocation);
        on(WEATHER + "city/search", this::citiesByName);
        on("/v1/apps/settings", this::appSettings);
        on("/v1/thirdbind/alipay/auth", this::alipayAuth);
        on("/v1/thirdbind/alipay/userinfo", this::alipayUserInfo);
        on("/v1/thirdbind/alipay/unbind", this::alipayUnbind);
        on("/v1/thirdbind/weixin/qrcode", this::weixinQrcode);
        on("/v1/thirdbind/weixin/status", this::weixinStatus);
        on("/v1/devchannel/", this::devChannel);
        on("/v1/statistics/", call -> {
            synchronized (call.user) {
                call.user.statistics.add(call.body);
            }
            call.json(200, "{}");
        });
        on("/users/", call -> {
            synchronized (call.user) {
                call.user.activities.add(call.param("activityType") + " " + call.body);
            }
            call.json(200, "{}");
        });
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

    /**
     * Adds a day of health data (yyyy-MM-dd) as the watch uploads it for user uid: the summary JSON
     * and the minutes' data and heart rates as Base64 (null: none); the cloud's sync time becomes now.
     */
    public void putHealthDay(String uid, String date, String summary, String rawData, String heartRateData) {
        User user = mUsers.computeIfAbsent(uid, key -> new User());
        synchronized (user) {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("deviceSource", 4);
            day.addProperty("summary", summary);
            if (rawData != null) {
                day.addProperty("mergedRawData", rawData);
            }
            if (heartRateData != null) {
                day.addProperty("heartRateData", heartRateData);
            }
            user.healthDays.put(date, day);
            user.healthSyncTime = System.currentTimeMillis() / 1000;
        }
    }

    /** Adds a heart rate of user uid as the watch uploads it (JSON: generatedTime in seconds, heartRateData as Base64). */
    public void putHeartRate(String uid, String json) {
        User user = mUsers.computeIfAbsent(uid, key -> new User());
        synchronized (user) {
            user.heartRates.add(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /** Adds a firstbeat item (JSON with its date) of type (VO2_MAX, SPORT_LOAD) for user uid. */
    public void putFirstbeat(String uid, String type, String json) {
        User user = mUsers.computeIfAbsent(uid, key -> new User());
        synchronized (user) {
            user.firstbeat.computeIfAbsent(type, key -> new ArrayList<>()).add(JsonParser.parseString(json).getAsJsonObject());
        }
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

    /** Alipay hands the app authCode for the Alipay user userId (named nickName). */
    public void putAlipayUser(String authCode, String userId, String nickName) {
        mAlipayUsers.put(authCode, new String[]{userId, nickName});
    }

    /** The WeChat user nickName scans the QR code of ticket: its user gets WeChat bound. */
    public void scanWeixinQrcode(String ticket, String nickName) {
        User user = mWeixinTickets.remove(ticket);
        synchronized (user) {
            user.weixin = nickName;
        }
    }

    /** The statistics records user uid has posted, as sent. */
    public List<String> statisticsOf(String uid) {
        User user = mUsers.get(uid);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.statistics);
    }

    /** The activity records user uid has posted: the activity type, a space, the record. */
    public List<String> activitiesOf(String uid) {
        User user = mUsers.get(uid);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.activities);
    }

    /** The file descriptions user uid has posted, as sent. */
    public List<JsonObject> filesOf(String uid) {
        User user = mUsers.get(uid);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.files);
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
        if (path.startsWith(BLOBS)) {
            Call call = new Call(exchange, null);
            if ("PUT".equals(call.method)) {
                mBlobs.put(path, call.raw);
                call.json(200, "{}");
            } else if (mBlobs.containsKey(path)) {
                call.reply(200, "application/octet-stream", mBlobs.get(path));
            } else {
                call.json(404, "{}");
            }
            return;
        }
        if (path.equals("/help") || path.startsWith("/help/")) {
            String topic = path.substring(1).replace('/', ' ');
            String page = "<html><head><title>" + topic + "</title></head><body><h1>" + topic + "</h1></body></html>";
            new Call(exchange, null).reply(200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
            return;
        }
        if (path.equals(FACE_STORE) || path.startsWith(FACE_STORE + "/")) {
            faceStore(new Call(exchange, null));
            return;
        }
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
            if ("GET".equals(call.method)) {
                JsonObject found = new JsonObject();
                boolean prefix = Boolean.parseBoolean(call.param("prefix"));
                for (Map.Entry<String, String> setting : call.user.settings.entrySet()) {
                    if (prefix ? setting.getKey().startsWith(call.param("key")) : setting.getKey().equals(call.param("key"))) {
                        found.addProperty(setting.getKey(), setting.getValue());
                    }
                }
                call.json(200, found);
                return;
            }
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
            int version = entry.get("versionCode").getAsInt();
            if (wanted && version > Integer.parseInt(call.param("versionCode"))
                    && (newest == null || version > newest.get("versionCode").getAsInt())) {
                newest = entry;
            }
        }
        call.json(200, newest == null ? "" : newest);
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replies {"items":[...]} with the records whose key lies from..to (inclusive). */
    private static void items(Call call, Iterable<JsonObject> records, String key, String from, String to) throws IOException {
        JsonArray items = new JsonArray();
        synchronized (call.user) {
            for (JsonObject record : records) {
                String at = record.get(key).getAsString();
                if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0) {
                    JsonObject item = record.deepCopy();
                    if (record.has("summary") && !"detail".equals(call.param("queryType"))) {
                        item.remove("mergedRawData");
                        item.remove("heartRateData");
                    }
                    items.add(item);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        call.json(200, reply);
    }

    private void devices(Call call) throws IOException {
        String[] parts = call.path.substring("/v1/devices/".length()).split("/");
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                JsonObject device = JsonParser.parseString(call.body).getAsJsonObject();
                device.addProperty("lastDataSyncTime", 0);
                device.addProperty("lastStatusUpdateTime", System.currentTimeMillis() / 1000);
                device.addProperty("lastBindingPlatform", "android");
                call.user.devices.put(device.get("deviceId").getAsString(), device);
                call.json(200, "{}");
            } else if ("DELETE".equals(call.method)) {
                boolean found = parts.length > 1 && call.user.devices.remove(parts[1]) != null;
                call.json(found ? 200 : 404, "{}");
            } else if (parts.length > 2) {
                boolean boundElsewhere = false;
                for (User user : mUsers.values()) {
                    boundElsewhere |= user != call.user && user.devices.containsKey(parts[1]);
                }
                call.json(boundElsewhere ? 409 : 200, "{}");
            } else {
                JsonArray items = new JsonArray();
                call.user.devices.values().forEach(items::add);
                JsonObject reply = new JsonObject();
                reply.add("items", items);
                call.json(200, reply);
            }
        }
    }

    private void files(Call call) throws IOException {
        JsonObject head = JsonParser.parseString(call.body).getAsJsonObject();
        synchronized (call.user) {
            call.user.files.add(head);
        }
        String blob = url() + BLOBS.substring(1) + java.util.UUID.randomUUID() + "/"
                + (head.has("fileName") ? head.get("fileName").getAsString() : "file");
        JsonObject reply = new JsonObject();
        reply.addProperty("putURI", blob);
        reply.addProperty("getURI", blob);
        call.json(200, reply);
    }

    private void profile(Call call) throws IOException {
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                JsonObject profile = JsonParser.parseString(call.body).getAsJsonObject();
                profile.addProperty("lastUpdateTime", System.currentTimeMillis());
                call.user.profile = profile;
                call.json(200, "{}");
            } else {
                call.json(call.user.profile == null ? 404 : 200, call.user.profile == null ? "{}" : call.user.profile);
            }
        }
    }

    private void heartRates(Call call) throws IOException {
        synchronized (call.user) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject rate : call.user.heartRates) {
                long time = rate.get("generatedTime").getAsLong();
                if (time >= Long.parseLong(call.param("startTime")) && time <= Long.parseLong(call.param("endTime"))) {
                    found.add(rate);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("generatedTime").getAsLong(), a.get("generatedTime").getAsLong()));
            JsonArray items = new JsonArray();
            found.stream().limit(Long.parseLong(call.param("limit"))).forEach(items::add);
            JsonObject reply = new JsonObject();
            reply.add("items", items);
            call.json(200, reply);
        }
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

    /** Replies {"data": data} (code 1). */
    private static void data(Call call, int status, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status == 200 ? 1 : status);
        reply.add("data", data);
        call.json(status, reply);
    }

    /** The value of field name of the call's multipart form ("" when it has none). */
    private static String part(Call call, String name) {
        Matcher m = Pattern.compile("name=\"" + name
                + "\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(call.body);
        return m.find() ? m.group(1) : "";
    }

    private void alipayAuth(Call call) throws IOException {
        JsonObject data = new JsonObject();
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                String[] alipayUser = mAlipayUsers.get(part(call, "authCode"));
                if (alipayUser == null) {
                    data(call, 400, data);
                    return;
                }
                call.user.alipay = alipayUser;
                data.addProperty("nickName", alipayUser[1]);
            } else {
                data.addProperty("authInfo", "apiname=com.alipay.account.auth&app_id=" + call.param("appId")
                        + "&target_id=" + call.param("userid"));
                data.addProperty("status", call.user.alipay == null ? 0 : 1);
            }
        }
        data(call, 200, data);
    }

    private void alipayUserInfo(Call call) throws IOException {
        JsonObject data = new JsonObject();
        synchronized (call.user) {
            if (call.user.alipay != null) {
                data.addProperty("third_userid", call.user.alipay[0]);
                data.addProperty("nick_name", call.user.alipay[1]);
            }
        }
        data(call, data.size() == 0 ? 404 : 200, data);
    }

    private void alipayUnbind(Call call) throws IOException {
        boolean found;
        synchronized (call.user) {
            found = call.user.alipay != null && call.user.alipay[0].equals(part(call, "third_app_uid"));
            if (found) {
                call.user.alipay = null;
            }
        }
        data(call, found ? 200 : 404, new JsonObject());
    }

    private void weixinQrcode(Call call) throws IOException {
        String ticket = java.util.UUID.randomUUID().toString();
        mWeixinTickets.put(ticket, call.user);
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        data.addProperty("toUserName", call.param("wxname"));
        data(call, 200, data);
    }

    private void weixinStatus(Call call) throws IOException {
        JsonObject data = new JsonObject();
        synchronized (call.user) {
            if (call.user.weixin != null) {
                data.addProperty("nickname", call.user.weixin);
            }
        }
        data(call, 200, data);
    }

    private void devChannel(Call call) throws IOException {
        synchronized (call.user) {
            if ("POST".equals(call.method)) {
                call.user.previewSn = JsonParser.parseString(call.body).getAsJsonObject().get("sn").getAsString();
            } else if ("DELETE".equals(call.method)) {
                boolean found = call.user.previewSn != null;
                call.user.previewSn = null;
                call.json(found ? 200 : 404, "{}");
                return;
            }
            call.json(200, "{\"isInRomPreview\":" + (call.user.previewSn != null) + "}");
        }
    }

    /** Puts a face file into the watch face store. */
    public void putFace(String name, byte[] data) {
        mFaces.put(name, data);
    }

    private void faceStore(Call call) throws IOException {
        if (!call.path.equals(FACE_STORE)) {
            byte[] face = mFaces.get(call.path.substring(FACE_STORE.length() + 1));
            call.reply(face == null ? 404 : 200, "application/octet-stream", face == null ? new byte[0] : face);
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><title>Watch face store</title></head><body>");
        for (String name : mFaces.keySet()) {
            JsonObject skin = new JsonObject();
            skin.addProperty("name", name);
            skin.addProperty("skin_bin", url() + FACE_STORE.substring(1) + "/" + name);
            page.append("<p><button onclick='JsBridge.callHandler(\"syncWatchSkin\", ").append(skin).append(")'>")
                    .append(name).append("</button></p>");
        }
        call.reply(200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("UTF-8"));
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
