/*
 * Maps a position to a colour on a three-stop gradient. getColor finds the first stop at or above
 * the position, fraction rescales the position into that segment, and blendColor interpolates
 * between the two stops. The colour and position tables are static and shared by all calls.
 */
package com.normezo.watch.companion.sport.utils;

import android.graphics.Color;

/**
 * 多色渐变
 */
public class ColorPickGradient {
    public static final int[] PICKCOLORBAR_COLORS = {0xFFFF4414, 0xFFFFD400, 0xFF48E92F};
    public static final float[] PICKCOLORBAR_POSITIONS = {0.0f, 0.5f, 1.0f};

    private static int[] colors = PICKCOLORBAR_COLORS;
    private static float[] positions = PICKCOLORBAR_POSITIONS;

    private static float fraction(float value, float minValue, float maxValue) {
        return (value - minValue) / (maxValue - minValue);
    }

    private static int blendColor(int color1, int color2, float ratio) {
        // Each channel is interpolated and rounded half-up by adding 0.5 before truncating, and
        // alpha is forced to 255. For example, channels 255 and 0 at ratio 0.5 give 127.5 + 0.5,
        // which is 128.
        int red = (int) ((Color.red(color1) + (Color.red(color2) - Color.red(color1)) * ratio) + 0.5);
        int blue = (int) ((Color.blue(color1) + (Color.blue(color2) - Color.blue(color1)) * ratio) + 0.5);
        int green = (int) ((Color.green(color1) + (Color.green(color2) - Color.green(color1)) * ratio) + 0.5);
        return Color.argb(255, red, green, blue);
    }

    public static int getColor(float pos) {
        // Positions at or above 1 return the last stop, and positions at or below 0 return the
        // first stop through the i == 0 branch. For example, 0.25 lies in segment 0..0.5 at
        // fraction 0.5, so the result is midway between the first two stops.
        if (pos >= 1.0f) {
            return colors[colors.length - 1];
        }

        for (int i = 0; i < positions.length; i++) {
            if (pos <= positions[i]) {
                if (i == 0) {
                    return colors[0];
                } else {
                    return blendColor(colors[i - 1], colors[i], fraction(pos, positions[i - 1], positions[i]));
                }
            }
        }
        // This is reached only when no stop matched, as for NaN, because every comparison with NaN
        // is false.
        return Color.WHITE;
    }
}
