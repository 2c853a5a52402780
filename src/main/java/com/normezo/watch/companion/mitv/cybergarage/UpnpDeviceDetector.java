package com.normezo.watch.companion.mitv.cybergarage;

import android.content.Context;
import android.util.Xml;

import com.normezo.watch.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A UPnP control point that finds media renderers: search() sends an SSDP M-SEARCH (to the SSDP
 * group, or to the address setSearchAddress names) and for SEARCH_MS hears the answers, reads
 * each answering device's description at its LOCATION and informs the listener. A device found
 * before that a whole search did not find is reported removed. cancel() ends a search at once.
 */
public class UpnpDeviceDetector {
    private static final String TAG = "UpnpDeviceDetector";
    private static final int SEARCH_MS = 4000;
    private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static InetSocketAddress sSearchAddress = new InetSocketAddress("239.255.255.250", 1900);

    private final DeviceDetectListener listener;
    /** The devices found and not removed since, by UDN. */
    private final Map<String, MiLinkDevice> devices = new HashMap<>();
    private DatagramSocket socket;

    public UpnpDeviceDetector(Context context, DeviceDetectListener listener) {
        this.listener = listener;
    }

    /** Where searches go: the SSDP group 239.255.255.250:1900 unless set, e.g. to one device. */
    public static void setSearchAddress(InetSocketAddress address) {
        sSearchAddress = address;
    }

    /** Starts a search; one that runs is ended first. */
    public synchronized void search() {
        cancel();
        try {
            socket = new DatagramSocket();
        } catch (Exception e) {
            Log.e(TAG, "no socket for the search", e);
            return;
        }
        final DatagramSocket searchSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDetectorStarted();
                hear(searchSocket);
                synchronized (UpnpDeviceDetector.this) {
                    if (socket == searchSocket) {
                        socket = null;
                    }
                }
                searchSocket.close();
                listener.onDetectorStopped();
            }
        }, "upnp-search").start();
    }

    /** Ends a running search. */
    public synchronized void cancel() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void hear(DatagramSocket searchSocket) {
        Map<String, MiLinkDevice> found = new HashMap<>();
        Set<String> locations = new HashSet<>();
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
                + SEARCH_TARGET + "\r\n\r\n";
        long end = System.currentTimeMillis() + SEARCH_MS;
        try {
            byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
            searchSocket.send(new DatagramPacket(bytes, bytes.length, sSearchAddress));
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                searchSocket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    searchSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String location = header(new String(packet.getData(), 0, packet.getLength(),
                        StandardCharsets.US_ASCII), "LOCATION");
                if (location != null && locations.add(location)) {
                    MiLinkDevice device = describe(location);
                    if (device != null) {
                        found.put(device.udn, device);
                        synchronized (devices) {
                            devices.put(device.udn, device);
                        }
                        listener.onDeviceInform(device);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "search ended: " + e);
            return;
        }
        List<MiLinkDevice> gone = new ArrayList<>();
        synchronized (devices) {
            gone.addAll(devices.values());
            gone.removeAll(found.values());
            devices.values().removeAll(gone);
        }
        for (MiLinkDevice device : gone) {
            listener.onDeviceRemove(device);
        }
    }

    /** The value of an SSDP message's header, null when it has none. */
    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** The device that the description at location tells; null when it can't be read. */
    private MiLinkDevice describe(String location) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(location);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            MiLinkDevice device = new MiLinkDevice();
            device.ip = url.getHost();
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("UDN".equals(tag) && device.udn == null) {
                    device.udn = parser.nextText().trim();
                } else if ("friendlyName".equals(tag) && device.name == null) {
                    device.name = parser.nextText().trim();
                } else if ("manufacturer".equals(tag) && device.manufacture == null) {
                    device.manufacture = parser.nextText().trim();
                } else if ("modelName".equals(tag) && device.modelName == null) {
                    device.modelName = parser.nextText().trim();
                }
            }
            in.close();
            return device.udn == null ? null : device;
        } catch (Exception e) {
            Log.w(TAG, "no description at " + location + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
