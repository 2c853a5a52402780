package com.normezo.watch.companion.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Arithmetic on the decimal values the user sees, without binary rounding errors.
 */
public class NumUtil {

    /** a / b on the decimal values, e.g. 1203.0 / 10 gives 120.3. */
    public static float div(float a, float b) {
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), MathContext.DECIMAL32).floatValue();
    }
}
