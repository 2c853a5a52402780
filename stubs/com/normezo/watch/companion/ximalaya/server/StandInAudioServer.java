package com.normezo.watch.companion.ximalaya.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the audio content API (Ximalaya's open API, not rebuilt) and its CDN: a plain HTTP
 * server on loopback that answers the SDK replacement's calls (CommonRequest; CommonRequest.setBaseUrl
 * points it at url()) from the content put into it.
 * <ul>
 * <li>POST /oauth2/secure_access_token (grant_type client_credentials): a new access token,
 * {"access_token", "expires_in": 7200}. Every API call below needs a token it gave that has not
 * expired; else it answers 401 with error_no 206.</li>
 * <li>/categories/list: the categories of putCategory, in the order put, as a JSON array of
 * {"id", "kind": "category", "category_name"}.</li>
 * <li>/metadata/list (category_id): the category's metadata of putMetadata, as a JSON array of
 * {"kind": "metadata", "display_name", "attributes": [{"attr_key", "attr_value", "display_name",
 * "child_metadatas": []}]}.</li>
 * <li>/metadata/albums (category_id, metadata_attributes "key:value"), /albums/browse (album_id,
 * sort asc or desc), /search/albums and /search/tracks (q, found in the title): one page (page from
 * 1, count, 20 unless given) of albums or tracks, {"total_page", "total_count", "current_page",
 * "albums" or "tracks": [...]}. An album counts the tracks put into it and was updated when the
 * last of them was put.</li>
 * <li>the files of putFile (the CDN's audio and HLS segments), without a token.</li>
 * </ul>
 * Any other path answers 404 with the API's error object (error_no, error_code, error_desc). A new
 * endpoint is one more api(path, endpoint) (or on() for one without a token) in the constructor.
 */
public final class StandInAudioServer {
    private static final long TOKEN_SECONDS = 7200;

    /** One endpoint: answers the calls to its path. */
    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    /** One request: method, path and query (and a POST's form). */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        private final HttpExchange mExchange;

        Call(HttpExchange exchange) throws IOException {
            mExchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                ByteArrayOutputStream form = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    form.write(buffer, 0, n);
                }
                parse(form.toString("UTF-8"));
            }
        }

        private void parse(String raw) throws UnsupportedEncodingException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public void json(int status, Object json) throws IOException {
            send(status, "application/json;charset=utf-8", String.valueOf(json).getBytes("UTF-8"));
        }

        public void send(int status, String type, byte[] content) throws IOException {
            mExchange.getResponseHeaders().set("Content-Type", type);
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

        int number(String name, int otherwise) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        }
    }

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new LinkedHashMap<>();
    private final JsonArray mCategories = new JsonArray();
    private final Map<String, JsonArray> mMetadata = new LinkedHashMap<>();
    private final List<JsonObject> mAlbums = new ArrayList<>();
    private final Map<Long, String> mAlbumAttributes = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> mTracks = new LinkedHashMap<>();

    private StandInAudioServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Call call = new Call(exchange);
            Endpoint endpoint;
            synchronized (this) {
                endpoint = mEndpoints.get(call.path);
            }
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
        on("/oauth2/secure_access_token", this::token);
        api("/categories/list", this::categories);
        api("/metadata/list", this::metadata);
        api("/metadata/albums", this::metadataAlbums);
        api("/albums/browse", this::tracks);
        api("/search/albums", this::searchAlbums);
        api("/search/tracks", this::searchTracks);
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
    public synchronized void on(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    /** Adds an API endpoint at path: its calls need a valid access token. */
    private void api(String path, Endpoint endpoint) {
        on(path, call -> {
            if (valid(call.query.get("access_token"))) {
                endpoint.handle(call);
            } else {
                call.error(401, 206, "206", "access_token is invalid or expired");
            }
        });
    }

    /** The access tokens given so far, oldest first. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(mTokens.keySet());
    }

    /** Adds a content category. */
    public synchronized void putCategory(long id, String name) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("kind", "category");
        category.addProperty("category_name", name);
        mCategories.add(category);
    }

    /** Adds a metadata of the category (name) with an attribute for each value, under attrKey (none: no list). */
    public synchronized void putMetadata(long categoryId, String name, String attrKey, String... values) {
        JsonArray attributes = new JsonArray();
        for (String value : values) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("attr_key", attrKey);
            attribute.addProperty("attr_value", value);
            attribute.addProperty("display_name", value);
            attribute.add("child_metadatas", new JsonArray());
            attributes.add(attribute);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("kind", "metadata");
        metadata.addProperty("display_name", name);
        if (values.length > 0) {
            metadata.add("attributes", attributes);
        }
        mMetadata.computeIfAbsent(String.valueOf(categoryId), id -> new JsonArray()).add(metadata);
    }

    /** Adds an album of the category, with the attribute "key:value" (or none) and its intro. */
    public synchronized void putAlbum(long categoryId, String attribute, long id, String title, String intro,
                                      String announcer, long playCount) {
        JsonObject author = new JsonObject();
        author.addProperty("nickname", announcer);
        JsonObject album = new JsonObject();
        album.addProperty("id", id);
        album.addProperty("kind", "album");
        album.addProperty("album_title", title);
        album.addProperty("album_intro", intro);
        album.addProperty("category_id", categoryId);
        album.addProperty("play_count", playCount);
        album.addProperty("include_track_count", 0);
        album.addProperty("updated_at", System.currentTimeMillis());
        album.add("announcer", author);
        mAlbums.add(album);
        mAlbumAttributes.put(id, attribute);
    }

    /** Adds a track to the end of the album (duration in seconds, size in bytes). */
    public synchronized void putTrack(long albumId, long id, String title, int duration, long size) {
        JsonObject track = new JsonObject();
        track.addProperty("id", id);
        track.addProperty("kind", "track");
        track.addProperty("track_title", title);
        track.addProperty("duration", duration);
        track.addProperty("play_size_64", size);
        mTracks.computeIfAbsent(albumId, album -> new ArrayList<>()).add(track);
        for (JsonObject album : mAlbums) {
            if (album.get("id").getAsLong() == albumId) {
                album.addProperty("include_track_count", mTracks.get(albumId).size());
                album.addProperty("updated_at", System.currentTimeMillis());
            }
        }
    }

    /** Serves content at path (a file of the CDN: audio, an HLS segment). */
    public void putFile(String path, final byte[] content) {
        on(path, call -> call.send(200, "application/octet-stream", content));
    }

    private synchronized boolean valid(String token) {
        Long expiresAt = token == null ? null : mTokens.get(token);
        return expiresAt != null && System.currentTimeMillis() < expiresAt;
    }

    private synchronized void token(Call call) throws IOException {
        if (!"POST".equals(call.method) || !"client_credentials".equals(call.query.get("grant_type"))) {
            call.error(400, 100, "100", "unsupported grant_type");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", TOKEN_SECONDS);
        call.json(200, answer);
    }

    private synchronized void categories(Call call) throws IOException {
        call.json(200, mCategories);
    }

    private synchronized void metadata(Call call) throws IOException {
        JsonArray metadata = mMetadata.get(call.query.get("category_id"));
        call.json(200, metadata == null ? new JsonArray() : metadata);
    }

    private synchronized void metadataAlbums(Call call) throws IOException {
        String attribute = call.query.get("metadata_attributes");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject album : mAlbums) {
            if (album.get("category_id").getAsString().equals(call.query.get("category_id"))
                    && (attribute == null || attribute.equals(mAlbumAttributes.get(album.get("id").getAsLong())))) {
                found.add(album);
            }
        }
        call.json(200, page(call, "albums", found));
    }

    private synchronized void tracks(Call call) throws IOException {
        List<JsonObject> tracks = new ArrayList<>();
        List<JsonObject> put = mTracks.get(Long.parseLong(call.query.get("album_id")));
        if (put != null) {
            tracks.addAll(put);
        }
        if ("desc".equals(call.query.get("sort"))) {
            Collections.reverse(tracks);
        }
        JsonObject answer = page(call, "tracks", tracks);
        answer.addProperty("album_id", call.query.get("album_id"));
        call.json(200, answer);
    }

    private synchronized void searchAlbums(Call call) throws IOException {
        call.json(200, page(call, "albums", titled(mAlbums, "album_title", call.query.get("q"))));
    }

    private synchronized void searchTracks(Call call) throws IOException {
        List<JsonObject> tracks = new ArrayList<>();
        for (List<JsonObject> album : mTracks.values()) {
            tracks.addAll(album);
        }
        call.json(200, page(call, "tracks", titled(tracks, "track_title", call.query.get("q"))));
    }

    private static List<JsonObject> titled(List<JsonObject> items, String field, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (keyword != null && item.get(field).getAsString().toLowerCase().contains(keyword.toLowerCase())) {
                found.add(item);
            }
        }
        return found;
    }

    /** The page (from 1) of count items that the call asks for. */
    private static JsonObject page(Call call, String name, List<JsonObject> items) {
        int page = call.number("page", 1);
        int count = call.number("count", 20);
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < items.size() && i < page * count; i++) {
            shown.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_page", (items.size() + count - 1) / count);
        answer.addProperty("total_count", items.size());
        answer.addProperty("current_page", page);
        answer.add(name, shown);
        return answer;
    }
}
