package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import java.util.Arrays;

/**
 * Makes the proxy's frames (HttpData).
 */
public final class HttpDataFactory {
    /** A socket's further data, both ways. */
    public static final short TYPE_BODY = 1538;
    /** The group that closes a socket. */
    public static final byte GROUP_CLOSE = 4;
    /** The body of the frame that ends the sending. */
    public static final byte[] HTTP_DATA_EOT = "EOT".getBytes();

    private HttpDataFactory() {
    }

    /** A frame with the first length bytes of body. */
    public static HttpData getHttpData(short type, long id, byte group, short length, byte[] body) {
        return new HttpData(type, id, group, Arrays.copyOf(body, length & 0xffff));
    }

    /** A frame of the socket id's further data. */
    public static HttpData getHttpBodyData(long id, byte group, byte[] body) {
        return new HttpData(TYPE_BODY, id, group, body);
    }
}
