package com.normezo.watch.companion.util;

/**
 * The units the user has chosen and conversions between them.
 */
public class UnitUtil {

    /** Whether distances are shown in kilometres (Box's distance unit 0), not in miles. */
    public static boolean isDistanceKM() {
        return Box.getDistanceUnit() == 0;
    }
}
