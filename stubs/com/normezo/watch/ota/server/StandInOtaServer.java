package com.normezo.watch.ota.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the OTA update server (the product list and the firmware files; not rebuilt): a
 * plain HTTP server on loopback that keeps the firmware it is given in memory.
 * <ul>
 * <li>GET /update_products_list.xml: the products, each a watch model and the url of its
 * firmware ({@code <products><product><model/><url/></product>...</products>}).</li>
 * <li>GET /files/NAME: a firmware file, or with a "Range: bytes=FROM-TO" header that part of it
 * (206).</li>
 * </ul>
 * putFirmware adds a model's file. The app's update_url setting (UpdateUtils.CONFIG_URL) points
 * at listUrl().
 */
public final class StandInOtaServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer mServer;
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();

    private StandInOtaServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    public static StandInOtaServer start() throws IOException {
        StandInOtaServer server = new StandInOtaServer();
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public String listUrl() {
        return url() + "update_products_list.xml";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Makes name the firmware of model (replacing an older one); its url is files/name. */
    public synchronized void putFirmware(String model, String name, byte[] content) {
        mFiles.put(name, content);
        mProducts.put(model, url() + "files/" + name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/update_products_list.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<products>\n");
            for (Map.Entry<String, String> product : mProducts.entrySet()) {
                xml.append("  <product><model>").append(product.getKey()).append("</model><url>")
                        .append(product.getValue()).append("</url></product>\n");
            }
            reply(exchange, 200, xml.append("</products>\n").toString().getBytes("UTF-8"));
        } else if (path.startsWith("/files/") && mFiles.containsKey(path.substring(7))) {
            byte[] content = mFiles.get(path.substring(7));
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(m.group(2)), content.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                reply(exchange, 206, Arrays.copyOfRange(content, from, to + 1));
            } else {
                reply(exchange, 200, content);
            }
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
