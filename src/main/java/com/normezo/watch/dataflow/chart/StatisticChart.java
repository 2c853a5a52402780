package com.normezo.watch.dataflow.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

/**
 * Draws a StatisticChartView: a row of bars, one per item, the selected item's bar in the middle
 * and earlier items to its left, with the items' dates below and the value grid behind.
 */
public class StatisticChart {

    /** How the chart looks. */
    public static class StatisticChartAttr {
        /**
         * What the bars show; 256: each item's hrValue between minValue and maxValue; 1: each
         * item's stepValue against the step goal, the selected bar in focusColor, the others in
         * normalColor; 16: each item's sleepValue (minutes) against 8 hours or the longest, coloured
         * as in mode 1.
         */
        public int mode;
        /** In mode 1, whether the scale grows past the goal to the largest bar (else bars stop at the top). */
        public boolean linearChange;
        public int normalColor = Color.WHITE;
        public int focusColor = Color.WHITE;
        /** Whether the grid lines of valueArrayY are drawn. */
        public boolean drawLineX;
        public int[] valueArrayY;
        /** The values at the top and at the bottom of the chart. */
        public int maxValue;
        public int minValue;
        public int mainColor = Color.WHITE;
        /** Whether a faint full-height column is drawn behind each bar. */
        public boolean drawShadow = true;
    }

    private StatisticChartAttr mAttr = new StatisticChartAttr();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /** The bars' bottom when set (setBottom), else above the dates. */
    private float mBottom = -1;

    StatisticChart(float density) {
        mDensity = density;
    }

    void setBottom(float bottom) {
        mBottom = bottom;
    }

    RectF getRect(int width, int height) {
        float textSize = 10 * mDensity;
        return new RectF(0, textSize, width, mBottom >= 0 ? mBottom : height - textSize * 2);
    }

    void setAttr(StatisticChartAttr attr) {
        mAttr = attr;
    }

    /**
     * @param items    the loaded items by index
     * @param selected the index of the selected item, drawn in the middle
     * @param barCount the bars across the width
     * @param factor   0 to 1: how far the bars have grown in
     * @param drawBars false draws the grid and dates only
     */
    void draw(Canvas canvas, int width, int height, SparseArray<StatisticChartView.StatisticChartData> items,
              int selected, int barCount, float factor, boolean drawBars, int goal, boolean showGoalLine) {
        float textSize = 10 * mDensity;
        float top = textSize;
        float bottom = mBottom >= 0 ? Math.max(top, mBottom) : height - textSize * 2;
        float range = Math.max(1, mAttr.maxValue - mAttr.minValue);
        float minValue = mAttr.minValue;
        boolean sleepMode = mAttr.mode == 16;
        // sleep bars are coloured as step bars
        boolean stepMode = mAttr.mode == 1 || sleepMode;
        if (sleepMode) {
            range = 480;
            minValue = 0;
            for (int i = 0; i < items.size(); i++) {
                range = Math.max(range, items.valueAt(i).sleepValue);
            }
        } else if (stepMode) {
            range = Math.max(1, goal);
            minValue = 0;
            for (int i = 0; mAttr.linearChange && i < items.size(); i++) {
                range = Math.max(range, items.valueAt(i).stepValue);
            }
            if (showGoalLine && goal > 0) {
                float y = bottom - goal / range * (bottom - top);
                mPaint.setColor(0x66FFFFFF);
                canvas.drawLine(0, y, width, y, mPaint);
            }
        }
        mPaint.setTextSize(textSize);
        if (mAttr.drawLineX && mAttr.valueArrayY != null) {
            mPaint.setColor(0x33FFFFFF);
            for (int value : mAttr.valueArrayY) {
                float y = bottom - (value - mAttr.minValue) / range * (bottom - top);
                canvas.drawLine(0, y, width, y, mPaint);
            }
        }
        float slot = (float) width / barCount;
        int half = barCount / 2;
        for (int i = -half; i <= half; i++) {
            StatisticChartView.StatisticChartData item = items.get(selected + i);
            if (item == null) {
                continue;
            }
            float center = width / 2f + i * slot;
            float barHalf = slot / 4;
            if (mAttr.drawShadow) {
                mPaint.setColor(0x14FFFFFF);
                canvas.drawRect(center - barHalf, top, center + barHalf, bottom, mPaint);
            }
            if (stepMode) {
                mPaint.setColor(i == 0 ? mAttr.focusColor : mAttr.normalColor);
            } else {
                mPaint.setColor(i == 0 ? mAttr.mainColor : (mAttr.mainColor & 0x00FFFFFF) | 0x80000000);
            }
            if (drawBars) {
                float value = Math.max(0, Math.min(range, (sleepMode ? item.sleepValue : stepMode ? item.stepValue : item.hrValue) - minValue));
                canvas.drawRect(center - barHalf, bottom - value / range * (bottom - top) * factor,
                        center + barHalf, bottom, mPaint);
            }
            if (item.date != null) {
                canvas.drawText(item.date, center - mPaint.measureText(item.date) / 2, bottom + textSize * 1.5f, mPaint);
            }
        }
    }
}
