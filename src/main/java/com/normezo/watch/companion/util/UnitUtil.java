package com.normezo.watch.companion.util;

/**
 * The units the user has chosen and conversions between them.
 */
public class UnitUtil {
    private static final float KM_PER_MILE = 1.609344f;

    /** Whether distances are shown in kilometres (Box's distance unit 0), not in miles. */
    public static boolean isDistanceKM() {
        return Box.getDistanceUnit() == 0;
    }

    /** Degrees Celsius to degrees Fahrenheit, rounded: 25 gives 77, -3 gives 27. */
    public static int centigradeToFahrenheit(int centigrade) {
        return Math.round(centigrade * 9 / 5f + 32);
    }

    /** Kilometres (or km/h) to miles (or mph). */
    public static float kmToMi(float km) {
        return km / KM_PER_MILE;
    }

    public static double kmToMi(double km) {
        return km / 1.609344;
    }

    /** Metres to feet (1 foot is 0.3048 m). */
    public static float mToFt(float m) {
        return (float) (m / 0.3048);
    }

    /** Whole metres to whole feet, rounded: 100 gives 328. */
    public static int mToFt(int m) {
        return Math.round(mToFt((float) m));
    }
}
