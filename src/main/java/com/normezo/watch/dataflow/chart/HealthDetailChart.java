package com.normezo.watch.dataflow.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.normezo.watch.dataflow.chart.base.BarChart;

import java.util.List;

/**
 * Draws a DynamicDetailChartView in a health mode (initMode) and finds the bar under a touch. Steps
 * and heart rates are bars over the day's slots (1440 / span of them, slot i from minute i * span);
 * sleep stages are bars over minutes of the sleep analysis' three-day window (1440 is the day's
 * midnight), from the start to the end time index, their height by stage.
 */
class HealthDetailChart {
    static final int MODE_STEP = 1;
    static final int MODE_SLEEP = 16;
    static final int MODE_HEART_RATE = 4096;

    /** The bars stand on the screen's colour of the mode (bg_mode_*). */
    private static final int COLOR_STEP = 0xFFFFFFFF;
    private static final int COLOR_HEART_RATE = 0xFFFFFFFF;
    /** By sleep mode: 1 active, 2 light, 3 deep, 4 not worn. */
    private static final int[] COLOR_SLEEP = {0, 0xFFFFC95A, 0xB3FFFFFF, 0xFFFFFFFF, 0x4DFFFFFF};
    private static final float[] HEIGHT_SLEEP = {0, 1 / 3f, 2 / 3f, 1, 1 / 3f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    int mode;
    int span = 1;
    /** The sleep range in minutes of the window; none while end is not after start. */
    int startIndex;
    int endIndex;

    HealthDetailChart(float density) {
        mDensity = density;
    }

    /** The first x unit and the one after the last. */
    private int[] range(DynamicDetailChartView.DynamicDetailChartData data) {
        if (mode != MODE_SLEEP) {
            return new int[]{0, 1440 / Math.max(1, span)};
        }
        if (endIndex > startIndex) {
            return new int[]{startIndex, endIndex};
        }
        int first = Integer.MAX_VALUE;
        int last = Integer.MIN_VALUE;
        if (data != null && data.sleepData != null) {
            for (DynamicDetailChartView.SleepDetailItem item : data.sleepData) {
                first = Math.min(first, item.index + 1440);
                last = Math.max(last, item.index + 1440 + item.length);
            }
        }
        return first < last ? new int[]{first, last} : new int[]{1440, 2880};
    }

    private static float x(float unit, int[] range, RectF rect) {
        return rect.left + (unit - range[0]) / (range[1] - range[0]) * rect.width();
    }

    void draw(Canvas canvas, RectF rect, int height, DynamicDetailChartView.DynamicDetailChartData data,
              float factor, boolean drawBars) {
        int[] range = range(data);
        float textSize = 10 * mDensity;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, mPaint);
        if (data == null) {
            return;
        }
        mPaint.setColor(0x99FFFFFF);
        float labelY = Math.min(height - textSize / 2, rect.bottom + textSize * 1.5f);
        if (mode == MODE_SLEEP) {
            if (data.prevDate != null) {
                canvas.drawText(data.prevDate, rect.left, labelY, mPaint);
            }
            if (data.date != null) {
                float midnight = Math.max(rect.left, Math.min(rect.right - mPaint.measureText(data.date),
                        x(1440, range, rect)));
                canvas.drawText(data.date, midnight, labelY, mPaint);
            }
        } else if (data.date != null) {
            canvas.drawText(data.date, rect.left, labelY, mPaint);
        }
        if (!drawBars) {
            return;
        }
        float unitWidth = rect.width() / (range[1] - range[0]);
        float gap = unitWidth > 3 * mDensity ? unitWidth / 4 : 0;
        if (mode == MODE_SLEEP && data.sleepData != null) {
            for (DynamicDetailChartView.SleepDetailItem item : data.sleepData) {
                if (item.mode <= 0 || item.mode >= COLOR_SLEEP.length) {
                    continue;
                }
                mPaint.setColor(COLOR_SLEEP[item.mode]);
                float top = rect.bottom - rect.height() * HEIGHT_SLEEP[item.mode] * factor;
                canvas.drawRect(x(item.index + 1440, range, rect), top,
                        x(item.index + 1440 + item.length, range, rect), rect.bottom, mPaint);
            }
        } else if (mode == MODE_STEP && data.stepData != null) {
            int max = 1;
            for (DynamicDetailChartView.StepDetailItem item : data.stepData) {
                max = Math.max(max, item.step);
            }
            mPaint.setColor(COLOR_STEP);
            for (DynamicDetailChartView.StepDetailItem item : data.stepData) {
                float top = rect.bottom - rect.height() * item.step / max * factor;
                canvas.drawRect(x(item.index, range, rect) + gap, top, x(item.index + 1, range, rect) - gap,
                        rect.bottom, mPaint);
            }
        } else if (mode == MODE_HEART_RATE && data.heartRateData != null) {
            int max = 120;
            for (DynamicDetailChartView.FullDayHRDetailItem item : data.heartRateData) {
                max = Math.max(max, item.heartRate);
            }
            mPaint.setColor(COLOR_HEART_RATE);
            for (DynamicDetailChartView.FullDayHRDetailItem item : data.heartRateData) {
                if (item.heartRate > 0) {
                    float top = rect.bottom - rect.height() * item.heartRate / max * factor;
                    canvas.drawRect(x(item.index, range, rect) + gap, top,
                            Math.max(x(item.index + 1, range, rect) - gap, x(item.index, range, rect) + mDensity),
                            rect.bottom, mPaint);
                }
            }
        }
    }

    /** The width of one x unit: the distance between two slots (sleep: minutes). */
    float unitWidth(RectF rect, DynamicDetailChartView.DynamicDetailChartData data) {
        int[] range = range(data);
        return rect.width() / (range[1] - range[0]);
    }

    /**
     * The bar at x: steps and heart rates its slot (index) and value, sleep its stage's start
     * (index, in minutes of the window), length (scope) and mode (value); null where none is.
     */
    BarChart.BarItem itemAt(float x, RectF rect, DynamicDetailChartView.DynamicDetailChartData data) {
        if (data == null || x < rect.left || x > rect.right) {
            return null;
        }
        int[] range = range(data);
        int unit = (int) Math.floor(range[0] + (x - rect.left) / rect.width() * (range[1] - range[0]));
        BarChart.BarItem bar = new BarChart.BarItem();
        bar.scope = 1;
        if (mode == MODE_SLEEP && data.sleepData != null) {
            for (DynamicDetailChartView.SleepDetailItem item : data.sleepData) {
                if (item.mode > 0 && unit >= item.index + 1440 && unit < item.index + 1440 + item.length) {
                    bar.index = item.index + 1440;
                    bar.scope = item.length;
                    bar.value = item.mode;
                    return bar;
                }
            }
        } else if (mode == MODE_STEP && data.stepData != null) {
            return slot(bar, unit, data.stepData);
        } else if (mode == MODE_HEART_RATE && data.heartRateData != null) {
            return slot(bar, unit, data.heartRateData);
        }
        return null;
    }

    private static BarChart.BarItem slot(BarChart.BarItem bar, int unit, List<? extends DynamicDetailChartView.DetailItem> items) {
        for (DynamicDetailChartView.DetailItem item : items) {
            if (item.index == unit) {
                bar.index = unit;
                bar.value = item instanceof DynamicDetailChartView.StepDetailItem
                        ? ((DynamicDetailChartView.StepDetailItem) item).step
                        : ((DynamicDetailChartView.FullDayHRDetailItem) item).heartRate;
                return bar;
            }
        }
        return null;
    }
}
