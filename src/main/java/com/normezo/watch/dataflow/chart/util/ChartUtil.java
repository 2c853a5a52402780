package com.normezo.watch.dataflow.chart.util;

/**
 * Rules the charts share.
 */
public class ChartUtil {
    /** The body state chart's grid values, one for each of its labels (body_stats_info). */
    private static final int[] BODY_STATE_TICKS = {-20, -10, -5, 0, 5, 10, 20};

    /**
     * The index of the body state label for a body state (-20 to 20): that of the grid value
     * nearest to it, e.g. -12 gives 1 (-10), 3 gives 4 (5) and 0 gives 3 (0).
     */
    public static int getBodyStateRegion(int bodyState) {
        int region = 0;
        for (int i = 1; i < BODY_STATE_TICKS.length; i++) {
            if (Math.abs(bodyState - BODY_STATE_TICKS[i]) < Math.abs(bodyState - BODY_STATE_TICKS[region])) {
                region = i;
            }
        }
        return region;
    }
}
