package com.normezo.watch.companion.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numbers for display.
 */
public class NumberFormatter {

    /**
     * @param value        a number
     * @param scale        the decimals to show
     * @param roundingMode a BigDecimal.ROUND_ constant (4 half up); none cuts the rest off (1 down)
     * @return the number with exactly scale decimals, e.g. 5.239 with 2 gives "5.23", and with 2
     * and 4 "5.24"
     */
    public static String formatDouble2String(double value, int scale, int... roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, mode(roundingMode)).toPlainString();
    }

    /**
     * @param value a number
     * @param scale the decimals to show
     * @return the number with exactly scale decimals, rounded half up, e.g. 2.675 with 2 gives "2.68"
     */
    public static String formatFloat2String(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * @param value        a number
     * @param scale        the decimals to keep
     * @param roundingMode a BigDecimal.ROUND_ constant (4 half up)
     * @return the number with at most scale decimals, e.g. 1.236 with 2 and 4 gives 1.24
     */
    public static float format(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.valueOf(roundingMode)).floatValue();
    }

    /**
     * @param value        a number
     * @param scale        the decimals to keep
     * @param roundingMode a BigDecimal.ROUND_ constant (4 half up); none cuts the rest off (1 down)
     * @return the number with at most scale decimals, e.g. 4.56 with 1 and 4 gives 4.6
     */
    public static double format(double value, int scale, int... roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, mode(roundingMode)).doubleValue();
    }

    private static RoundingMode mode(int... roundingMode) {
        return roundingMode.length == 0 ? RoundingMode.DOWN : RoundingMode.valueOf(roundingMode[0]);
    }
}
