package com.normezo.watch.companion.util;

/**
 * The units the user has chosen and conversions between them.
 */
public class UnitUtil {
    private static final float KM_PER_MILE = 1.609344f;
    private static final float CM_PER_INCH = 2.54f;
    private static final float LB_PER_KG = 2.2046226f;

    /** The distance unit a new user starts with: 1 (miles) overseas, 0 (kilometres) at home. */
    public static int getDefaultUnit(boolean isOverSea) {
        return isOverSea ? 1 : 0;
    }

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

    /** Centimetres to whole feet and inches, {feet, inches}: 170 gives {5, 7}. */
    public static int[] cmToFtIn(int cm) {
        int inches = Math.round(cm / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    /** Feet and inches to whole centimetres: 5 ft 7 in gives 170. */
    public static int ftInToCm(int ft, int in) {
        return Math.round((ft * 12 + in) * CM_PER_INCH);
    }

    public static float kgToLb(float kg) {
        return kg * LB_PER_KG;
    }

    public static float lbToKg(float lb) {
        return lb / LB_PER_KG;
    }

    /** A jin (市斤) is half a kilogram. */
    public static float kgToJin(float kg) {
        return kg * 2;
    }

    public static float jinToKg(float jin) {
        return jin / 2;
    }

    /** Whole metres to whole feet, rounded: 100 gives 328. */
    public static int mToFt(int m) {
        return Math.round(mToFt((float) m));
    }
}
