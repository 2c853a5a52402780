package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.kankan.wheel.widget.WheelView;
import com.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.Locale;

/**
 * The numbers from minValue to maxValue (in steps of step) on a WheelView, drawn in three colours
 * and sizes: the centre row, the rows next to it, and the rest.
 */
public class WheelAdapter implements WheelViewAdapter {
    /** Mode of a 0..1 wheel that shows the temperature units: 0 Celsius, 1 Fahrenheit. */
    public static final int MODE_TEMPERATURE_UNIT = 20;

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final int step;
    private final int[] colors;
    private final float[] textSizes;
    private final boolean cyclic;
    private final int itemHeight;
    private String uiStyle = "";
    private String formatStr = "%d";
    private String suffixStr = "";
    private int mode;

    /**
     * @param cyclic     whether the numbers go round (after maxValue comes minValue)
     * @param itemHeight the height of a row in dp
     * @param centerSize the text size of the centre row in sp; normalSize of the rows next to it,
     *                   lighterSize of the rest
     */
    public WheelAdapter(Context context, int minValue, int maxValue, WheelView wheel, int centerColor,
                        int normalColor, int lighterColor, boolean cyclic, int itemHeight,
                        int centerSize, int normalSize, int lighterSize) {
        this(context, minValue, maxValue, wheel, centerColor, normalColor, lighterColor, cyclic, itemHeight,
                centerSize, normalSize, lighterSize, 1);
    }

    public WheelAdapter(Context context, int minValue, int maxValue, WheelView wheel, int centerColor,
                        int normalColor, int lighterColor, boolean cyclic, int itemHeight,
                        int centerSize, int normalSize, int lighterSize, int step) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = Math.max(1, step);
        this.colors = new int[]{centerColor, normalColor, lighterColor};
        this.textSizes = new float[]{sp(centerSize), sp(normalSize), sp(lighterSize)};
        this.cyclic = cyclic;
        this.itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight,
                context.getResources().getDisplayMetrics());
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    /** The look of the rows: "normal" draws the centre row bold. */
    public void setUIStyle(String style) {
        uiStyle = style;
    }

    /** The format of each number, e.g. "%02d". */
    public void setFormatStr(String format) {
        formatStr = format;
    }

    /** Text put after each number. */
    public void setSuffixStr(String suffix) {
        suffixStr = suffix;
    }

    /** What the items show: the numbers, or the temperature units (MODE_TEMPERATURE_UNIT). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemsCount() {
        return (maxValue - minValue) / step + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index * step;
        if (mode == MODE_TEMPERATURE_UNIT) {
            return value == 0 ? "\u2103" : "\u2109";
        }
        return String.format(Locale.US, formatStr, value) + suffixStr;
    }

    @Override
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void setupPaint(Paint paint, int distance) {
        int level = Math.min(distance, 2);
        paint.setColor(colors[level]);
        paint.setTextSize(textSizes[level]);
        paint.setTypeface(level == 0 && "normal".equals(uiStyle) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public boolean isCyclic() {
        return cyclic;
    }
}
