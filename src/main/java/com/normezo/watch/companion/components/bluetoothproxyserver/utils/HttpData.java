package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import com.normezo.watch.companion.components.bluetoothproxyserver.session.TransferWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One frame of the proxy's link with the watch: a 15-byte head (type: 2 bytes, socket id: 8,
 * group: 1, body length: 4, big-endian) and the body. Types: 1537 an HTTP request that opens a
 * socket, 1543 an HTTPS (CONNECT) socket's data, 1540 a DNS look-up, any other more data of a
 * socket (HttpDataFactory.TYPE_BODY); 1536 ends the sending (never on the link). Group 4 closes
 * the socket (HttpDataFactory.GROUP_CLOSE).
 */
public class HttpData {
    public static final int HEAD_LENGTH = 15;

    private final short type;
    private final long id;
    private final byte group;
    private final byte[] body;

    HttpData(short type, long id, byte group, byte[] body) {
        this.type = type;
        this.id = id;
        this.group = group;
        this.body = body;
    }

    /** Exactly length bytes from the watch's link; null when there is none or it ended. */
    public static byte[] getBytesFromBTSocket(int length) throws IOException {
        TransferWrapper transfer = TransferWrapper.getInstance();
        return transfer == null ? null : transfer.readData(length);
    }

    public static short getType(byte[] head) {
        return ByteBuffer.wrap(head).getShort(0);
    }

    public static long getId(byte[] head) {
        return ByteBuffer.wrap(head).getLong(2);
    }

    public static byte getGroup(byte[] head) {
        return head[10];
    }

    public static int getlength(byte[] head) {
        return ByteBuffer.wrap(head).getInt(11);
    }

    public short getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public byte getGroup() {
        return group;
    }

    public int getLength() {
        return body.length;
    }

    public byte[] getBody() {
        return body;
    }

    /** The frame as it goes on the link: head and body. */
    public byte[] getBytes() {
        return ByteBuffer.allocate(HEAD_LENGTH + body.length).putShort(type).putLong(id).put(group)
                .putInt(body.length).put(body).array();
    }
}
