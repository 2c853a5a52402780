/*
 * Orders WatchFace objects by a fixed ranking of service names. The constructor turns the ranking
 * array into a map from package-plus-service key to a 1-based rank, and compare looks both faces
 * up in it. Nulls sort after everything, and faces with no rank sort after ranked ones while
 * comparing equal among themselves.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.companion.watchface.WatchFace;

import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class WatchFaceComparator implements Comparator<Object> {

    /**
     * Filled once by buildOrderIndex from the constructor and only read afterwards.
     */
    private ConcurrentHashMap<String, Integer> orderIndex = null;

    /**
     * Array position sets the rank: index 0 maps to rank 1, so the first name sorts first.
     */
    private static final String[] watchFaceOrder = {
            "com.normezo.watch.watchface.DigitalWatchFaceSportOne",
            "com.normezo.watch.watchface.DigitalWatchFaceSportTwo",
            "com.normezo.watch.watchface.DigitalWatchFaceSportFive",
            "com.normezo.watch.watchface.DigitalWatchFaceSportEight",
            "com.normezo.watch.watchface.DigitalWatchFaceSportSeven",
            "com.normezo.watch.watchface.DigitalWatchFaceSportThree",
            "com.normezo.watch.watchface.DigitalSport4WatchFace",
            "com.normezo.watch.watchface.DigitalWatchFaceSportSix",
            "com.normezo.watch.watchface.SunriseDigitalWatchFace",
            "com.normezo.watch.watchface.CubeDigitalWatchFace",
            "com.normezo.watch.watchface.GreenAnalogWatchFace",
            "com.normezo.watch.watchface.AnalogWatchFaceNine",
            "com.normezo.watch.watchface.AnalogWatchFaceTen",
            "com.normezo.watch.watchface.AnalogWatchFaceEleven",
            "com.normezo.watch.watchface.DigitalWatchFaceSportTwelve",
            "com.normezo.watch.watchface.AnalogWatchFaceThirteen",
            "com.normezo.watch.watchface.AnalogWatchFaceFourteen",
    };

    public WatchFaceComparator() {
        buildOrderIndex();
    }

    private void buildOrderIndex() {
        int len = watchFaceOrder.length;

        orderIndex = new ConcurrentHashMap<>(len);
        for (int i = 0; i < len; i++) {
            // Keys must match the packageName + "_" + serviceName built in compare. A face is
            // found only if its package is "com.normezo.watch.watchface.analogyellow" and its
            // service is a listed name.
            String key = "com.normezo.watch.watchface.analogyellow_" + watchFaceOrder[i];
            orderIndex.put(key, i + 1);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Nulls sort last: compare(null, x) is 1 and compare(x, null) is -1.
        if (o1 == null) {
            return (o2 == null) ? 0 : 1;
        }

        if (null == o2) {
            return -1;
        }

        // Only o1 is type-checked and o2 is cast directly, so when o1 is a WatchFace, o2 must be
        // one too. A non-WatchFace o1 compares as equal.
        if (o1 instanceof WatchFace) {
            String key1 = ((WatchFace) o1).packageName + "_" + ((WatchFace) o1).serviceName;
            String key2 = ((WatchFace) o2).packageName + "_" + ((WatchFace) o2).serviceName;

            Integer i1 = orderIndex.get(key1);
            Integer i2 = orderIndex.get(key2);

            if (i1 == null) {
                return (i2 == null) ? 0 : 1;
            }

            if (null == i2) {
                return -1;
            }
            // Ranks run from 1 to the array length, so the subtraction cannot overflow;
            // DigitalWatchFaceSportOne (rank 1) against DigitalWatchFaceSportFive (rank 3) gives
            // -2, placing SportOne first.
            return i1 - i2;
        }

        return 0;
    }
}
