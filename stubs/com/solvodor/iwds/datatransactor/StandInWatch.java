package com.solvodor.iwds.datatransactor;

import com.solvodor.iwds.DeviceDescriptor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the watch at the far end of the iwds Bluetooth link: the link's native side and the
 * watch itself are not to be had here. DataTransactors open their channels on it by UUID. It keeps
 * what the app sends on each channel (files put back together) and confirms each arrival. A run or
 * test acts as the watch through it: drop and restore the link, send objects on a channel (data
 * items, HTTP requests, answers to file offers), send files, hold back confirmations.
 */
public final class StandInWatch {
    public static final String ADDRESS = "66:55:44:33:22:11";
    /** The model and ROM display id the watch reports when the link comes up. */
    public static final String MODEL = "A1609";
    public static final String DISPLAY_ID = "1.3.5a";
    /** What carry() gives while the watch holds back its confirmations. */
    static final int NO_REPLY = -100;
    private static final StandInWatch WATCH = new StandInWatch();

    private final DeviceDescriptor descriptor = new DeviceDescriptor(ADDRESS, "bt", 0, 1);
    private final List<DataTransactor> channels = new CopyOnWriteArrayList<>();
    private final Map<String, List<Object>> received = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> files = new HashMap<>();
    private volatile boolean connected = true;
    private boolean holding;

    private StandInWatch() {
        descriptor.model = MODEL;
        descriptor.displayID = DISPLAY_ID;
    }

    public static StandInWatch get() {
        return WATCH;
    }

    void open(DataTransactor channel) {
        channels.add(channel);
        if (connected) {
            channel.linkChanged(descriptor, true);
        }
    }

    void close(DataTransactor channel) {
        channels.remove(channel);
    }

    /** Takes what a channel sends: RESULT_OK, RESULT_FAILED without a link, or NO_REPLY. */
    synchronized int carry(DataTransactor channel, Object data) {
        if (!connected) {
            return DataTransactor.DataTransactResult.RESULT_FAILED;
        }
        if (data instanceof FileChunk) {
            FileChunk chunk = (FileChunk) data;
            if (chunk.offset == 0 || !files.containsKey(chunk.name)) {
                files.put(chunk.name, new ByteArrayOutputStream());
            }
            files.get(chunk.name).write(chunk.bytes, 0, chunk.bytes.length);
        } else {
            List<Object> list = received.get(channel.getUuid());
            if (list == null) {
                list = new ArrayList<>();
                received.put(channel.getUuid(), list);
            }
            list.add(data);
        }
        notifyAll();
        return holding ? NO_REPLY : DataTransactor.DataTransactResult.RESULT_OK;
    }

    public void connect() {
        setConnected(true);
    }

    public void disconnect() {
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        for (DataTransactor channel : channels) {
            channel.linkChanged(descriptor, connected);
        }
    }

    /** While held, what the app sends still arrives but no send result goes back. */
    public synchronized void holdConfirmations(boolean hold) {
        holding = hold;
    }

    /** The watch sends data on the channel uuid; false when there is no link. */
    public boolean send(String uuid, Object data) {
        if (!connected) {
            return false;
        }
        for (DataTransactor channel : channels) {
            if (channel.getUuid().equals(uuid)) {
                channel.arrived(data);
            }
        }
        return true;
    }

    /** The watch sends a file on the channel uuid, in the link's chunks. */
    public boolean sendFile(String uuid, String name, byte[] content) {
        int offset = 0;
        do {
            int end = Math.min(offset + DataTransactor.CHUNK_SIZE, content.length);
            if (!send(uuid, new FileChunk(name, content.length, offset, Arrays.copyOfRange(content, offset, end)))) {
                return false;
            }
            offset = end;
        } while (offset < content.length);
        return true;
    }

    /** Everything but file chunks that arrived on the channel uuid, oldest first. */
    public synchronized List<Object> received(String uuid) {
        List<Object> list = received.get(uuid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The bytes of a file the app sent, as far as they came. */
    public synchronized byte[] file(String name) {
        ByteArrayOutputStream content = files.get(name);
        return content == null ? null : content.toByteArray();
    }

    /** Waits until something that matches arrives on the channel uuid; null after timeoutMs. */
    public synchronized Object awaitReceived(String uuid, Predicate<Object> match, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Object data : received(uuid)) {
                if (match.test(data)) {
                    return data;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
