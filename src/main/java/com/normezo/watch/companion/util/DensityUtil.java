package com.normezo.watch.companion.util;

import android.content.Context;

/**
 * Converts between dp and pixels on the phone's screen.
 */
public class DensityUtil {

    /** The pixels of dp density-independent pixels. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
