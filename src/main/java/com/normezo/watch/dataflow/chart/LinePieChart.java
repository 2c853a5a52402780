package com.normezo.watch.dataflow.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * What a LinePieChartView draws: on the mode's background colour, LINE_COUNT short lines round a
 * circle, of which the share value / maxValue is lit from twelve o'clock on (while loading, a
 * quarter of them turning with rotate() instead), and in the middle the centre image and the
 * value in the mode's form.
 */
public class LinePieChart {
    public static final int MODE_STEP = 0;
    public static final int MODE_SLEEP = 1;
    public static final int MODE_WEIGHT = 3;
    public static final int MODE_UNBIND = 4;

    private static final int LINE_COUNT = 120;

    private static final int[] MODE_COLORS = {R.color.bg_mode_step, R.color.bg_mode_sleep,
            R.color.bg_mode_heartrate, R.color.bg_mode_weight, R.color.bg_mode_unbind};

    private final Context context;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float value;
    private long maxValue;
    private int progress;
    private int maxProgress = 100;
    private RectF rect;
    private Bitmap centerBmp;
    private boolean loading;
    private float rotate;

    public LinePieChart(Context context) {
        this.context = context;
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /** The square the ring fills; without one, the largest square centred in the canvas. */
    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setCenterBmp(Bitmap centerBmp) {
        this.centerBmp = centerBmp;
    }

    public void showLoading() {
        loading = true;
    }

    public void dismissLoading() {
        loading = false;
    }

    /** Turns the loading arc to this share (0..1) of a full turn. */
    public void rotate(float rotate) {
        this.rotate = rotate;
    }

    /** Draws the chart; factor (1 for whole) scales the length of the lines. */
    public void draw(Canvas canvas, float factor) {
        Resources res = context.getResources();
        canvas.drawColor(res.getColor(MODE_COLORS[mode]));
        RectF r = rect;
        if (r == null) {
            float size = Math.min(canvas.getWidth(), canvas.getHeight());
            float left = (canvas.getWidth() - size) / 2;
            float top = (canvas.getHeight() - size) / 2;
            r = new RectF(left, top, left + size, top + size);
        }
        float radius = r.width() / 2;
        float lineWidth = radius / 40;
        float outer = radius - lineWidth;
        float inner = outer - radius * 0.15f * factor;
        linePaint.setStrokeWidth(lineWidth);
        int grey = res.getColor(R.color.grey_trans);
        int lit = mode == MODE_UNBIND || maxValue <= 0 ? 0 : (int) (LINE_COUNT * Math.min(1f, value / maxValue));
        int first = (int) (rotate * LINE_COUNT);
        for (int i = 0; i < LINE_COUNT; i++) {
            boolean on = loading ? (i - first + LINE_COUNT) % LINE_COUNT < LINE_COUNT / 4 : i < lit;
            linePaint.setColor(on ? Color.WHITE : grey);
            double angle = 2 * Math.PI * i / LINE_COUNT - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(r.centerX() + inner * cos, r.centerY() + inner * sin,
                    r.centerX() + outer * cos, r.centerY() + outer * sin, linePaint);
        }
        drawCenter(canvas, res, r.centerX(), r.centerY(), inner);
    }

    private void drawCenter(Canvas canvas, Resources res, float cx, float cy, float radius) {
        float textSize = radius / 3;
        if (centerBmp != null) {
            float left = cx - centerBmp.getWidth() / 2f;
            float top = mode == MODE_UNBIND ? cy - centerBmp.getHeight() / 2f : cy - textSize - centerBmp.getHeight();
            canvas.save();
            if (mode == MODE_WEIGHT) {
                float round = res.getDimension(R.dimen.draw_weight_icon_round);
                Path clip = new Path();
                clip.addRoundRect(new RectF(left, top, left + centerBmp.getWidth(), top + centerBmp.getHeight()),
                        round, round, Path.Direction.CW);
                canvas.clipPath(clip);
            }
            canvas.drawBitmap(centerBmp, left, top, null);
            canvas.restore();
        }
        if (mode == MODE_UNBIND) {
            return;
        }
        String text = String.valueOf((long) value);
        String sub = null;
        if (loading && maxProgress > 0) {
            text = progress * 100 / maxProgress + "%";
        } else if (mode == MODE_SLEEP) {
            int minutes = (int) value;
            text = minutes >= 60 ? res.getString(R.string.time_format_hour_min, minutes / 60, minutes % 60)
                    : res.getString(R.string.time_format_min, minutes);
        } else if (mode == MODE_STEP) {
            sub = res.getString(R.string.goal, maxValue) + " " + res.getString(R.string.unit_step);
        }
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        canvas.drawText(text, cx, cy + textSize / 3, textPaint);
        if (sub != null) {
            textPaint.setColor(res.getColor(R.color.statistic_data_item_title));
            textPaint.setTextSize(textSize / 2);
            canvas.drawText(sub, cx, cy + textSize, textPaint);
        }
    }
}
