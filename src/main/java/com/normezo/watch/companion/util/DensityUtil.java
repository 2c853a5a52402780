package com.normezo.watch.companion.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public class DensityUtil {

    /**
     * @return the pixels of dp on this screen, e.g. 28dp at density 2 gives 56
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
