package com.normezo.watch.companion.firstbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial: a 240 degree arc in equal bands of the given colours (low to high, left to right) and a
 * pointer at a percent of the arc.
 */
public class DialView extends View {
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private int[] mColors = {0xFFFFFFFF};
    private float mPercent;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** The colours of the arc's bands, from the low end. */
    public void setColor(int[] colors) {
        mColors = colors;
        invalidate();
    }

    /** Where the pointer stands, 0 (low end) to 1 (high end); values outside are held at the ends. */
    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        mArc.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float band = SWEEP_ANGLE / mColors.length;
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            canvas.drawArc(mArc, START_ANGLE + i * band, band, false, mPaint);
        }
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * mPercent);
        float radius = size / 2 - stroke;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawLine(mArc.centerX(), mArc.centerY(), mArc.centerX() + (float) (radius * Math.cos(angle)),
                mArc.centerY() + (float) (radius * Math.sin(angle)), mPaint);
    }
}
