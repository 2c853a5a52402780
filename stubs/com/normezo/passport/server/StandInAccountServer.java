package com.normezo.passport.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the account service (sign-in service, not rebuilt): a plain HTTP server on
 * loopback that keeps the accounts, SMS codes and tokens it hands out in memory and answers the
 * calls of the account client (passport AccountApi, MailService, PhoneService) in the form they
 * read. The user service lies under users/, the ID servers under id.../ (Configs.setServer points
 * the client at url()). Sign-ups and sign-ins end in a 303 whose Location carries the tokens;
 * the ID server answers JSON with result "ok" or an error_code (0105 unknown login or app token,
 * 0106 third-party token refused). The phone's SMS arrive in smsSentTo. A third-party login's
 * token or code is read as an ID token (header.claims.signature): its claims' sub is the
 * provider's user, who keeps one account, and their name (else sub) the nickname. A logout ends
 * the login token and the app tokens given with it.
 */
public final class StandInAccountServer {
    private static final Pattern USER = Pattern.compile("/users/registrations/([^/]+)(/[^/]+)?(/[^/]+)?");
    private static final Pattern ID = Pattern.compile("/id[^/]*/(v\\d/client/.+)");
    private static final long TTL = 30L * 24 * 3600;
    private static final long APP_TTL = 7200;

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Map<String, Map<String, String>> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mUserTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mSms = new ConcurrentHashMap<>();
    private final Map<String, String> mLoginTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mAppTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mAppLogins = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> mIdUsers = new ConcurrentHashMap<>();

    private StandInAccountServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"), null);
            }
        });
    }

    public static StandInAccountServer start() throws IOException {
        StandInAccountServer server = new StandInAccountServer();
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The user an app token was given to, or null (the watch cloud's check of its callers). */
    public String userOfAppToken(String appToken) {
        return appToken == null ? null : mAppTokens.get(appToken);
    }

    /** The last SMS code sent to phone, or null. */
    public String smsSentTo(String phone) {
        return mSms.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, List<String>> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(read(ex.getRequestBody()), "UTF-8")));
        String method = ex.getRequestMethod();
        Matcher user = USER.matcher(path);
        Matcher id = ID.matcher(path);
        if (user.matches()) {
            user(ex, method, decode(user.group(1)), user.group(2), user.group(3), p);
        } else if (path.startsWith("/users/profiles/")) {
            String uid = mAppTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("apptoken")));
            json(ex, path.endsWith("/" + uid) ? 200 : 401, uid == null ? new HashMap<>() : mIdUsers.get(uid));
        } else if (id.matches()) {
            json(ex, 200, id(id.group(1), path.substring(0, path.indexOf('/', 1) + 1), p));
        } else {
            send(ex, 404, "application/json", new byte[0], null);
        }
    }

    private void user(HttpExchange ex, String method, String name, String sub, String more,
            Map<String, List<String>> p) throws IOException {
        Map<String, String> account = mAccounts.get(name);
        String action = method + (sub == null ? "" : " " + sub) + (more == null ? "" : " *");
        switch (action) {
            case "POST":
                if (account != null) {
                    send(ex, 409, "application/json", new byte[0], null);
                } else if (!name.contains("@") && !first(p, "code").equals(mSms.get(name))) {
                    json(ex, 400, map("code", 1));
                } else {
                    account = new HashMap<>();
                    account.put("password", first(p, "password"));
                    account.put("region", first(p, "region").isEmpty() ? "us-west-2" : first(p, "region"));
                    account.put("nick", first(p, "name").isEmpty() ? name : first(p, "name"));
                    mAccounts.put(name, account);
                    mSms.remove(name);
                    signedIn(ex, name, account, p);
                }
                return;
            case "POST /tokens":
                if (account == null || !account.get("password").equals(first(p, "password"))) {
                    send(ex, account == null ? 404 : 401, "application/json", new byte[0], null);
                } else {
                    signedIn(ex, name, account, p);
                }
                return;
            case "GET":
                send(ex, account == null ? 404 : 200, "application/json", "{}".getBytes("UTF-8"), null);
                return;
            case "GET /sms":
                mSms.put(name, String.valueOf(100000 + (int) (Math.random() * 900000)));
                json(ex, 200, map("message", "sent"));
                return;
            case "POST /sms *":
                json(ex, first(p, "code").equals(mSms.get(name)) ? 200 : 401, map("result", "ok"));
                return;
            case "POST /password":
                boolean allowed = account != null && (account.get("password").equals(first(p, "old"))
                        || first(p, "reset").equals(mSms.get(name)) || first(p, "code").equals(mSms.get(name)));
                if (allowed) {
                    account.put("password", first(p, "new"));
                }
                send(ex, account == null ? 404 : allowed ? 200 : 401, "application/json", "{}".getBytes("UTF-8"), null);
                return;
            case "POST /change":
                boolean changed = account != null && account.get("password").equals(first(p, "password"))
                        && !mAccounts.containsKey(first(p, "new"));
                if (changed) {
                    mAccounts.put(first(p, "new"), mAccounts.remove(name));
                }
                send(ex, account == null ? 404 : changed ? 202 : 401, "application/json", "{}".getBytes("UTF-8"), null);
                return;
            case "DELETE /password":
            case "POST /confirmation":
                send(ex, account == null ? 404 : 202, "application/json", "{}".getBytes("UTF-8"), null);
                return;
            default:
                send(ex, 404, "application/json", new byte[0], null);
        }
    }

    /** A sign-in's tokens, handed back as the query of a redirect to redirect_uri. */
    private void signedIn(HttpExchange ex, String name, Map<String, String> account, Map<String, List<String>> p)
            throws IOException {
        String access = "ua-" + UUID.randomUUID();
        mUserTokens.put(access, name);
        String location = first(p, "redirect_uri") + "?state=" + enc(first(p, "state")) + "&region="
                + enc(account.get("region")) + "&access=" + access + "&refresh=ur-" + UUID.randomUUID()
                + "&expiration=" + (System.currentTimeMillis() / 1000 + TTL);
        send(ex, 303, "text/plain", new byte[0], location);
    }

    private Object id(String call, String server, Map<String, List<String>> p) {
        String loginToken = first(p, "login_token");
        String uid = mLoginTokens.get(loginToken);
        if (call.endsWith("/search")) {
            Map<String, Object> result = map("result", "ok");
            result.put("domain", map("id_dns", url() + "id/"));
            result.put("access_token", map("token", first(p, "third_token")));
            return result;
        }
        switch (call) {
            case "v1/client/login":
            case "v2/client/login":
                String thirdName = first(p, "third_name");
                String token = first(p, call.startsWith("v2") ? "code" : "third_token");
                String name = mUserTokens.get(token);
                String nick = null;
                if (!thirdName.startsWith("normezo")) {
                    JsonObject claims = claims(token);
                    name = claims == null ? null : thirdName + ":" + claims.get("sub").getAsString();
                    nick = claims == null ? null : claims.get(claims.has("name") ? "name" : "sub").getAsString();
                }
                if (name == null || token.isEmpty()) {
                    return map("error_code", "0106");
                }
                return login(idUser(name, nick, first(p, "user_region")), server);
            case "v1/client/relogin":
                return uid == null ? map("error_code", "0105") : login(uid, server);
            case "v1/client/renew_login_token":
            case "v1/client/app_tokens":
                if (uid == null) {
                    return map("error_code", "0105");
                }
                Map<String, Object> info = map("user_id", uid);
                if (call.endsWith("app_tokens")) {
                    String appToken = newToken(mAppTokens, "at-", uid);
                    mAppLogins.put(appToken, loginToken);
                    info.put("app_token", appToken);
                    info.put("app_ttl", APP_TTL);
                } else {
                    mLoginTokens.remove(loginToken);
                    String newLogin = newToken(mLoginTokens, "lt-", uid);
                    mAppLogins.replaceAll((appToken, login) -> login.equals(loginToken) ? newLogin : login);
                    info.put("login_token", newLogin);
                    info.put("ttl", TTL);
                }
                Map<String, Object> renewed = map("result", "ok");
                renewed.put("token_info", info);
                return renewed;
            case "v1/client/logout":
                if (mLoginTokens.remove(loginToken) == null) {
                    return map("error_code", "0105");
                }
                mAppLogins.forEach((appToken, login) -> {
                    if (login.equals(loginToken)) {
                        mAppTokens.remove(appToken);
                    }
                });
                return map("result", "ok");
            case "v1/client/verify":
                String appUid = mAppTokens.get(first(p, "app_token"));
                return appUid == null ? map("error_code", "0105") : map("user_id", appUid);
            default:
                return mAppTokens.containsKey(first(p, "app_token")) ? map("accounts", new ArrayList<>())
                        : map("error_code", "0105");
        }
    }

    private String idUser(String thirdName, String nick, String region) {
        for (Map.Entry<String, Map<String, String>> entry : mIdUsers.entrySet()) {
            if (thirdName.equals(entry.getValue().get("third_id"))) {
                return entry.getKey();
            }
        }
        String uid = String.valueOf(1000000 + mIdUsers.size());
        Map<String, String> account = mAccounts.get(thirdName);
        Map<String, String> user = new HashMap<>();
        user.put("third_id", thirdName);
        user.put("nick_name", account == null ? nick : account.get("nick"));
        user.put("region", account != null ? account.get("region") : region.isEmpty() ? "us-west-2" : region);
        mIdUsers.put(uid, user);
        return uid;
    }

    private Map<String, Object> login(String uid, String server) {
        Map<String, String> user = mIdUsers.get(uid);
        Map<String, Object> info = map("user_id", uid);
        String loginToken = newToken(mLoginTokens, "lt-", uid);
        String appToken = newToken(mAppTokens, "at-", uid);
        mAppLogins.put(appToken, loginToken);
        info.put("login_token", loginToken);
        info.put("app_token", appToken);
        info.put("ttl", TTL);
        info.put("app_ttl", APP_TTL);
        Map<String, Object> result = map("result", "ok");
        result.put("token_info", info);
        Map<String, Object> userInfo = map("nick_name", user.get("nick_name"));
        userInfo.put("third_id", user.get("third_id"));
        result.put("user_info", userInfo);
        result.put("regist_info", map("region", user.get("region")));
        result.put("domain", map("id_dns", url() + server.substring(1)));
        return result;
    }

    /** The claims of an ID token (header.claims.signature) that names its user (sub), or null. */
    private static JsonObject claims(String token) {
        String[] parts = token.split("\\.");
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), "UTF-8"))
                    .getAsJsonObject();
            return claims.has("sub") ? claims : null;
        } catch (RuntimeException | UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String newToken(Map<String, String> tokens, String prefix, String uid) {
        String token = prefix + UUID.randomUUID();
        tokens.put(token, uid);
        return token;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Map<String, List<String>> form(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> form = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", mGson.toJson(body).getBytes("UTF-8"), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String location)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        // an error without a body would reach the client as a lost connection
        byte[] content = body.length == 0 && status >= 400 ? "{}".getBytes("UTF-8") : body;
        ex.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }
}
