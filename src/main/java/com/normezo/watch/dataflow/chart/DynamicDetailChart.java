package com.normezo.watch.dataflow.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.normezo.watch.dataflow.chart.base.BarChart;

import java.util.List;

/**
 * Draws a DynamicDetailChartView in sport mode: one series of a sport record over its time (or
 * distance), with the y grid and its labels, coloured value bands, a shaded line and the average.
 */
public class DynamicDetailChart {

    /** How a sport chart looks: its axes, labels, colours and the text shown without data. */
    public static class SportChartAttr {
        /** The values at the top and at the bottom of the chart. */
        public float maxSportValue;
        public float minSportValue;
        /** Drawn as a dashed line when it lies between min and max (-1: none). */
        public float avgSportValue;
        /** The x range: seconds of the record (body state: km times 60). */
        public int startTime;
        public int endTime;
        /** The y grid: its values and their labels, one for one. */
        public float[] valueArrayY;
        public String[] labelArrayY;
        /** x tick labels, in x units divided by 60 (body state: km); none for a time axis. */
        public float[] valueArrayX;
        /** Value bands: bounds in order, and a "#AARRGGBB" colour per band. */
        public float[] regionArray;
        public String[] regionColorArray;
        /** Shown instead of the chart when the series has no data. */
        public String tips;
        public String unitYName;
        public String unitXName;
        /** The shade under the line fades from shadowStartColor at the top to shadowEndColor. */
        public int shadowStartColor;
        public int shadowEndColor;
        public int chartColor = Color.WHITE;
        /** Whether a second series (another chart of the record) may be drawn over this one. */
        public boolean supportSecondChart;
    }

    /**
     * One value of a series as a bar: its place in the list and its index (scope) in the record.
     * The context is the chart's; the item keeps nothing of it.
     */
    public static class DynamicDetailBarItem extends BarChart.BarItem {

        public DynamicDetailBarItem(Context context) {
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private SportChartAttr mAttr = new SportChartAttr();

    DynamicDetailChart(float density) {
        mDensity = density;
    }

    void setAttr(SportChartAttr attr) {
        mAttr = attr;
    }

    SportChartAttr getAttr() {
        return mAttr;
    }

    /**
     * @param items    the series, in time order
     * @param factor   0 to 1: how far the line has grown up from the bottom
     * @param drawLine false draws the grid only
     */
    void draw(Canvas canvas, int width, int height, List<DynamicDetailChartView.SportDetailItem> items,
              float factor, boolean drawLine) {
        float textSize = 10 * mDensity;
        float left = textSize * 4;
        float top = textSize * 2;
        float right = width - textSize;
        float bottom = height - textSize * 2;
        mPaint.setTextSize(textSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
        mPaint.setPathEffect(null);

        if (mAttr.regionArray != null && mAttr.regionColorArray != null) {
            for (int i = 0; i + 1 < mAttr.regionArray.length && i < mAttr.regionColorArray.length; i++) {
                mPaint.setColor((Color.parseColor(mAttr.regionColorArray[i]) & 0x00FFFFFF) | 0x33000000);
                canvas.drawRect(left, y(mAttr.regionArray[i + 1], top, bottom), right,
                        y(mAttr.regionArray[i], top, bottom), mPaint);
            }
        }
        if (mAttr.valueArrayY != null) {
            for (int i = 0; i < mAttr.valueArrayY.length; i++) {
                float y = y(mAttr.valueArrayY[i], top, bottom);
                mPaint.setColor(0x33FFFFFF);
                canvas.drawLine(left, y, right, y, mPaint);
                if (mAttr.labelArrayY != null && i < mAttr.labelArrayY.length) {
                    mPaint.setColor(0x99FFFFFF);
                    canvas.drawText(mAttr.labelArrayY[i], 0, y + textSize / 3, mPaint);
                }
            }
        }
        if (mAttr.valueArrayX != null) {
            mPaint.setColor(0x99FFFFFF);
            for (float value : mAttr.valueArrayX) {
                String label = String.valueOf(value);
                canvas.drawText(label, x(value * 60, left, right) - mPaint.measureText(label) / 2,
                        height - textSize / 2, mPaint);
            }
        }
        mPaint.setColor(0x99FFFFFF);
        if (mAttr.unitYName != null) {
            canvas.drawText(mAttr.unitYName, 0, textSize, mPaint);
        }
        if (mAttr.unitXName != null) {
            canvas.drawText(mAttr.unitXName, right - mPaint.measureText(mAttr.unitXName), height - textSize / 2, mPaint);
        }

        if (drawLine && items != null && !items.isEmpty()) {
            mPath.reset();
            for (int i = 0; i < items.size(); i++) {
                DynamicDetailChartView.SportDetailItem item = items.get(i);
                float x = x(item.time, left, right);
                float y = bottom - (bottom - y(item.value, top, bottom)) * factor;
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            Path shade = new Path(mPath);
            shade.lineTo(x(items.get(items.size() - 1).time, left, right), bottom);
            shade.lineTo(x(items.get(0).time, left, right), bottom);
            shade.close();
            mPaint.setShader(new LinearGradient(0, top, 0, bottom, mAttr.shadowStartColor, mAttr.shadowEndColor,
                    Shader.TileMode.CLAMP));
            canvas.drawPath(shade, mPaint);
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1.5f * mDensity);
            mPaint.setColor(mAttr.chartColor);
            canvas.drawPath(mPath, mPaint);
        }

        if (mAttr.avgSportValue >= mAttr.minSportValue && mAttr.avgSportValue <= mAttr.maxSportValue) {
            float y = y(mAttr.avgSportValue, top, bottom);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(mAttr.chartColor);
            mPaint.setPathEffect(new DashPathEffect(new float[]{4 * mDensity, 4 * mDensity}, 0));
            canvas.drawLine(left, y, right, y, mPaint);
            mPaint.setPathEffect(null);
        }
    }

    /**
     * Draws a second series over the chart: a line in its own attr's colour and value range, its
     * bars' scope on this chart's x axis.
     */
    void drawSecond(Canvas canvas, int width, int height, List<DynamicDetailBarItem> items, SportChartAttr attr,
                    float factor) {
        if (items == null || items.isEmpty() || attr == null) {
            return;
        }
        float textSize = 10 * mDensity;
        float left = textSize * 4;
        float top = textSize * 2;
        float right = width - textSize;
        float bottom = height - textSize * 2;
        Path path = new Path();
        for (int i = 0; i < items.size(); i++) {
            DynamicDetailBarItem item = items.get(i);
            float x = x(item.scope, left, right);
            float y = bottom - (bottom - y(attr, item.sportValue, top, bottom)) * factor;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        mPaint.setShader(null);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.5f * mDensity);
        mPaint.setColor(attr.chartColor);
        canvas.drawPath(path, mPaint);
    }

    /** The x value (time) at the pixel x of a chart of the width. */
    float timeAt(float x, int width) {
        float textSize = 10 * mDensity;
        float left = textSize * 4;
        float right = width - textSize;
        float ratio = right > left ? Math.max(0, Math.min(1, (x - left) / (right - left))) : 0;
        return mAttr.startTime + ratio * (mAttr.endTime - mAttr.startTime);
    }

    private float y(float value, float top, float bottom) {
        return y(mAttr, value, top, bottom);
    }

    private static float y(SportChartAttr attr, float value, float top, float bottom) {
        float range = attr.maxSportValue - attr.minSportValue;
        if (range <= 0) {
            return bottom;
        }
        float clamped = Math.max(attr.minSportValue, Math.min(attr.maxSportValue, value));
        return bottom - (clamped - attr.minSportValue) / range * (bottom - top);
    }

    private float x(float time, float left, float right) {
        float range = mAttr.endTime - mAttr.startTime;
        if (range <= 0) {
            return left;
        }
        return left + Math.max(0, Math.min(1, (time - mAttr.startTime) / range)) * (right - left);
    }
}
