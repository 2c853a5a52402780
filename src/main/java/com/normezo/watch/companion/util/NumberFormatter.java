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

    /**
     * @param value        a number
     * @param scale        the decimals to keep
     * @param roundingMode a BigDecimal.ROUND_ constant (4 half up); none cuts the rest off (1 down)
     * @return the number with at most scale decimals, e.g. 4.56 with 1 and 4 gives 4.6
     */
    public static double format(double value, int scale, int... roundingMode) {
        RoundingMode mode = roundingMode.length == 0 ? RoundingMode.DOWN : RoundingMode.valueOf(roundingMode[0]);
        return BigDecimal.valueOf(value).setScale(scale, mode).doubleValue();
    }
}
