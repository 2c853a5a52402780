package com.normezo.watch.companion.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numbers for display.
 */
public class NumberFormatter {

    /**
     * @param value a number
     * @param scale the decimals to show
     * @return the number with exactly scale decimals, the rest cut off (never rounded up), e.g.
     * 5.239 with 2 gives "5.23"
     */
    public static String formatDouble2String(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.DOWN).toPlainString();
    }
}
