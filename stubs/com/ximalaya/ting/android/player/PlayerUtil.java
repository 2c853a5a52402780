package com.ximalaya.ting.android.player;

import com.normezo.watch.companion.CompanionApplication;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the audio player SDK's PlayerUtil (not served): the player's HTTP connections,
 * with host names looked up once and kept (the URL handed back then names the host's address and
 * the request carries the name as its Host header), and where a downloaded HLS segment is kept (the
 * app's cache folder "hls", one file per segment URL).
 */
public final class PlayerUtil {
    private static final int TIMEOUT_MS = 10000;
    private static final Map<String, String> DNS_CACHE = new HashMap<>();

    private PlayerUtil() {
    }

    /**
     * An unconnected connection to url[0] (GET, or POST with post), with headers and the caches on
     * when useCaches; url[0] becomes the URL used. Null when the URL is not HTTP's.
     */
    public static HttpURLConnection getConnectionUseDnsCache(String[] url, Map<String, String> headers,
                                                             boolean post, boolean useCaches) throws IOException {
        URL target = new URL(url[0]);
        String address;
        synchronized (DNS_CACHE) {
            address = DNS_CACHE.get(target.getHost());
            if (address == null) {
                address = InetAddress.getByName(target.getHost()).getHostAddress();
                DNS_CACHE.put(target.getHost(), address);
            }
        }
        String host = target.getPort() < 0 ? target.getHost() : target.getHost() + ":" + target.getPort();
        URL resolved = new URL(target.getProtocol(), address, target.getPort(), target.getFile());
        URLConnection connection = resolved.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            return null;
        }
        url[0] = resolved.toString();
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setRequestMethod(post ? "POST" : "GET");
        http.setUseCaches(useCaches);
        http.setConnectTimeout(TIMEOUT_MS);
        http.setReadTimeout(TIMEOUT_MS);
        http.setRequestProperty("Host", host);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return http;
    }

    /** The file that keeps the HLS segment of url. */
    public static String getHlsFilePath(String url) {
        File dir = new File(CompanionApplication.getContext().getCacheDir(), "hls");
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)) + ".ts").getPath();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
