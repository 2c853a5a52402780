package com.normezo.watch.companion.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Reads numbers from the texts that the cloud and the settings give, and does arithmetic on the
 * decimal values the user sees without binary rounding errors.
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

    /** Whether the text holds a whole number, e.g. "86" but not "cn", "4.5" or null. */
    public static boolean isNumInt(String value) {
        return value != null && value.trim().matches("[-+]?\\d+");
    }

    /** a - b on the decimal values, e.g. 7.46 - 7 gives 0.46. */
    public static double sub(double a, int b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(b)).doubleValue();
    }

    /** a / b on the decimal values, e.g. 1203.0 / 10 gives 120.3. */
    public static float div(float a, float b) {
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), MathContext.DECIMAL32).floatValue();
    }
}
