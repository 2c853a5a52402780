package com.normezo.watch.companion.util;

/**
 * Reads numbers from the texts that the cloud and the settings give.
 */
public class NumUtil {

    /** The whole number the text holds, 0 when it holds none. */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /** The whole number the text holds, defaultValue when it holds none (null, "", "4.5", "a"). */
    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
