package com.normezo.watch.companion.util;

/**
 * Arrays written out for the logs.
 */
public class ArraysUtil {

    /** The bytes as two hex digits each, e.g. {1, -1} gives "01ff"; "null" for null. */
    public static String toStringHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
