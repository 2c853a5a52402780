package com.normezo.watch.companion.util;

/**
 * The units the user has chosen and conversions between them.
 */
public class UnitUtil {

    /** Whether distances are shown in kilometres (Box's distance unit 0), not in miles. */
    public static boolean isDistanceKM() {
        return Box.getDistanceUnit() == 0;
    }

    /** Kilometres to miles (1 mile is 1.609344 km). */
    public static double kmToMi(double km) {
        return km / 1.609344;
    }

    public static float kmToMi(float km) {
        return (float) (km / 1.609344);
    }

    /** Metres to feet (1 foot is 0.3048 m). */
    public static float mToFt(float m) {
        return (float) (m / 0.3048);
    }
}
