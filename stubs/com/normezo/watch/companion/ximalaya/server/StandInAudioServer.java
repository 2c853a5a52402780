package com.normezo.watch.companion.ximalaya.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the audio content API (Ximalaya's open API, not rebuilt): a plain HTTP server on
 * loopback that answers the SDK replacement's calls (CommonRequest; CommonRequest.setBaseUrl points
 * it at url()) from the content put into it.
 * <ul>
 * <li>/categories/list: GET the categories of putCategory, in the order put, as a JSON array of
 * {"id", "kind": "category", "category_name"}.</li>
 * </ul>
 * Any other path answers 404 with the API's error object (error_no, error_code, error_desc). A new
 * endpoint (albums, tracks, search) is one more on(path, endpoint) in the constructor.
 */
public final class StandInAudioServer {

    /** One endpoint: answers the calls to its path. */
    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    /** One request: method, path and query. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        private final HttpExchange mExchange;

        Call(HttpExchange exchange) throws UnsupportedEncodingException {
            mExchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        public void json(int status, Object json) throws IOException {
            byte[] content = String.valueOf(json).getBytes("UTF-8");
            mExchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            mExchange.sendResponseHeaders(status, content.length);
            try (OutputStream out = mExchange.getResponseBody()) {
                out.write(content);
            }
        }

        /** The API's error answer. */
        public void error(int status, int errorNo, String code, String desc) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("error_no", errorNo);
            error.addProperty("error_code", code);
            error.addProperty("error_desc", desc);
            json(status, error);
        }
    }

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<>();
    private final JsonArray mCategories = new JsonArray();

    private StandInAudioServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Call call = new Call(exchange);
            Endpoint endpoint = mEndpoints.get(call.path);
            try {
                if (endpoint == null) {
                    call.error(404, 604, "404", "no such api: " + call.path);
                } else {
                    endpoint.handle(call);
                }
            } catch (RuntimeException e) {
                call.error(500, 500, "500", String.valueOf(e));
            }
        });
        on("/categories/list", this::categories);
    }

    public static StandInAudioServer start() throws IOException {
        StandInAudioServer server = new StandInAudioServer();
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Adds an endpoint at path (the whole path of its calls). */
    public void on(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    /** Adds a content category. */
    public synchronized void putCategory(long id, String name) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("kind", "category");
        category.addProperty("category_name", name);
        mCategories.add(category);
    }

    private synchronized void categories(Call call) throws IOException {
        call.json(200, mCategories);
    }
}
