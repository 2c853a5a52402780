package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/**
 * Replacement for SmartRefreshLayout 1.x's DensityUtil (not served): dp to pixels on this screen.
 */
public class DensityUtil {
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    /** Rounded to the nearest pixel, e.g. 20dp at density 2.75 gives 55. */
    public int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
