/*
 * Substitutes placeholder markers in URL templates with values; the URLSeat markers wrap each key
 * between fixed start and end delimiters.
 */
package com.normezo.watch.transport.httpsupport.transporter.http;

import android.text.TextUtils;

public class URLCompleter {
    public static String fillWithTokenRelated(String target, String keyToFill, String valueToFill) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(keyToFill)) {
            return target;
        }

        if (valueToFill == null) {
            valueToFill = "";
        }
        // Replaces every occurrence, and a null value becomes empty, which removes the marker; an
        // empty target or key returns the target unchanged.
        return target.replace(keyToFill, valueToFill);
    }


    public static class URLSeat {
        public static final String USER_ID = wrapKey("UID");
        public static final String PROVIDER = wrapKey("PRD");
        public static final String TOKEN = wrapKey("TK");

        private static String wrapKey(String key) {
            return "[=>..^$^S]" + key + "[E*$*..<=]";
        }

    }
}
