package com.xiaomi.mitv.airkan.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Mi TV on the network (a device): on loopback it answers SSDP searches (at
 * ssdpAddress()) with its description's LOCATION, serves that description (a Xiaomi
 * MediaRenderer) and the controller on port 6095 that the cast SDK stand-in and the app call:
 * isalive, keyevent (kept in keys(); volumeup and volumedown move the volume), getvolume,
 * startvoice, voice (audio kept in audio()), stopvoice.
 */
public final class StandInTv {
    public static final int CONTROLLER_PORT = 6095;

    private final String name;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final HttpServer http;
    private final DatagramSocket ssdp;
    private final List<String> keys = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private volatile int volume = 5;

    private StandInTv(String name) throws IOException {
        this.name = name;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, CONTROLLER_PORT), 0);
        http.createContext("/description.xml", exchange -> answer(exchange, "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + name + "</friendlyName><manufacturer>Xiaomi</manufacturer>"
                + "<modelName>Xiaomi MediaRenderer</modelName><UDN>" + udn + "</UDN></device></root>"));
        http.createContext("/controller", this::control);
        http.start();
        ssdp = new DatagramSocket(0, loopback);
        Thread responder = new Thread(this::respond, "stand-in-tv-ssdp");
        responder.setDaemon(true);
        responder.start();
    }

    /** A TV of that name on loopback. */
    public static StandInTv start(String name) throws IOException {
        return new StandInTv(name);
    }

    /** Where the TV hears SSDP searches. */
    public InetSocketAddress ssdpAddress() {
        return (InetSocketAddress) ssdp.getLocalSocketAddress();
    }

    /** The keys pressed, oldest first. */
    public List<String> keys() {
        return keys;
    }

    /** The voice audio received. */
    public synchronized byte[] audio() {
        return audio.toByteArray();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void respond() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) {
                    continue;
                }
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nUSN: " + udn + "\r\n"
                        + "LOCATION: http://127.0.0.1:" + CONTROLLER_PORT + "/description.xml\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void control(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String action = query.replaceAll(".*action=([^&]*).*", "$1");
        switch (action) {
            case "keyevent":
                String key = query.replaceAll(".*keycode=([^&]*).*", "$1");
                keys.add(key);
                if ("volumeup".equals(key)) {
                    volume++;
                } else if ("volumedown".equals(key)) {
                    volume--;
                }
                break;
            case "getvolume":
                answer(exchange, "{\"status\":0,\"data\":{\"volume\":" + volume + ",\"maxVolume\":100}}");
                return;
            case "voice":
                InputStream in = exchange.getRequestBody();
                byte[] chunk = new byte[4096];
                for (int read; (read = in.read(chunk)) != -1; ) {
                    synchronized (this) {
                        audio.write(chunk, 0, read);
                    }
                }
                break;
            case "isalive":
            case "startvoice":
            case "stopvoice":
                break;
            default:
                answer(exchange, 404, "{\"status\":1}");
                return;
        }
        answer(exchange, "{\"status\":0}");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        answer(exchange, 200, body);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
