/*
 * Formats floats as text through a small builder: in(value) wraps the number, scale(n) sets the
 * number of decimal places, and out() produces the string and logs the value-to-text pair.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtil {

    public static DecFormatter in(float value) {
        return new DecFormatter(value);
    }

    public final static class DecFormatter {
        private float value;
        /**
         * Defaults to zero places, so in(v).out() returns the integer form.
         */
        private int decimals = 0;

        private DecFormatter(float value) {
            this.value = value;
        }

        public String out() {
            return formatDecimal(value, decimals);
        }

        public DecFormatter scale(int decimals) {
            this.decimals = decimals;
            return this;
        }
    }

    private static String formatDecimal(float value, int decimalPlaces) {
        String result = null;
        if (decimalPlaces == 0) {
            // Zero places casts to long, which truncates toward zero rather than rounding: 2.7
            // becomes 2 and -2.7 becomes -2.
            result = String.valueOf((long) value);
        } else {
            // Builds "#." followed by one 0 per place, e.g. scale 1 gives "#.0", and HALF_UP then
            // turns 1.25 into 1.3.
            String pattern = "#.";
            for (int i = 0; i < decimalPlaces; ++i) {
                pattern += "0";
            }
            // getInstance uses the default locale, so the decimal separator follows the device
            // locale.
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
            df.applyPattern(pattern);
            df.setRoundingMode(RoundingMode.HALF_UP);
            result = df.format(value);
        }
        Log.d("Util-Format", wrapPair(value, result));
        return result;
    }

    private static String wrapPair(Object src, Object dst) {
        return "<" + src + " => " + dst + ">";
    }
}
