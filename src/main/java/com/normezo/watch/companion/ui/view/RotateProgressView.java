/*
 * Draws a spinning loading ring: a 330-degree arc painted with a sweep gradient, rotated 6 degrees
 * further on each frame while animating. Attributes are read before the paints are built because
 * both paints copy strokeWidth. onMeasure falls back to radius * 2 + strokeWidth for any non-exact
 * dimension and then calls initGeometry once, which fixes radius, center, the gradient and the arc
 * rectangle. onDraw centres that square in the view, rotates, draws and requests the next frame;
 * startAnim and stopAnim start and end that loop through the animating flag.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.normezo.watch.hmwatchmanager.R;

public class RotateProgressView extends View {

    private Paint arcPaint;
    private Paint trackPaint;
    /**
     * The leading 00 is a zero alpha, so the gradient fades from transparent at 0 up to endColor
     * at 0.72 and back to transparent at 1.
     */
    private String startColor = "#00F9CFD7";
    private String endColor = "#DC2B0B";
    private int radius;
    private int strokeWidth;
    private int center;
    /**
     * Rotation in degrees, cycling from 0 up to 354.
     */
    private float angle;
    /**
     * Geometry is computed on the first measure only; later measures with different sizes reuse
     * the first values.
     */
    private boolean sizeInitialized;
    private Context context;
    private RectF arcRect;
    private boolean showTrack = false;
    private boolean animating = true;

    public RotateProgressView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public RotateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 88dp only feeds onMeasure when a dimension is not exact; initGeometry then replaces it
        // with a size derived from the measured bounds.
        radius = dip2px(context, 88);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.bg_circle));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initGeometry(int w, int h) {
        if (sizeInitialized) {
            return;
        }
        sizeInitialized = true;
        // For a 200 x 240 view with a 16px stroke, radius = 100 - 8 = 92 and center = 100, keeping
        // the stroke's outer edge inside a 200px square.
        radius = Math.min(w, h) / 2 - strokeWidth / 2;
        center = radius + strokeWidth / 2;
        final int[] colors = new int[]{Color.parseColor(startColor),
                Color.parseColor(endColor),
                Color.parseColor(startColor)};
        SweepGradient gradient = new SweepGradient(center, center,
                colors, new float[]{0.0f, 0.72f, 1});
        arcPaint.setShader(gradient);
        // The rectangle runs along the stroke's midline, so half the stroke falls on each side of
        // the radius.
        arcRect = new RectF(center - radius, center - radius, center + radius, center + radius);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RotateProgressView);

        // The default stroke is 8dp; getDimensionPixelOffset truncates the converted value.
        strokeWidth = arr.getDimensionPixelOffset(2, dip2px(context, 8));

        final int count = arr.getIndexCount();
        // getIndex visits only the attributes actually set in XML, so fields left unmentioned keep
        // their initial values.
        for (int i = 0; i < count; i++) {
            final int index = arr.getIndex(i);
            if (index == 1) {
                startColor = arr.getString(index);
            } else if (index == 0) {
                endColor = arr.getString(index);
            } else if (index == 3) {
                showTrack = arr.getBoolean(index, false);
            } else if (index == 4) {
                animating = arr.getBoolean(index, true);
            }
        }
        arr.recycle();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 10dp at
        // density 1.33 gives 13.3 + 0.5 = 13.8, so 13.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // Shifts the 2 * center square into the middle of the view: a 300px-wide view with
            // center 100 moves it 50px right.
            canvas.translate((getWidth() - 2 * center) / 2f, (getHeight() - 2 * center) / 2f);
            canvas.rotate(angle, center, center);
            if (showTrack) {
                canvas.drawCircle(center, center, radius, trackPaint);
            }
            canvas.drawArc(arcRect, 0, 330, false, arcPaint);
            // Six degrees per frame gives one full turn every 60 frames.
            angle = angle + 6;
            if (angle >= 360) {
                angle = 0;
            }
            // The next frame is requested only from inside this branch, so once stopAnim clears
            // animating the loop ends and the view draws nothing.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            width = radius * 2 + strokeWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = radius * 2 + strokeWidth;
        }
        setMeasuredDimension(width, height);
        // Uses the size just set, which for exact specs is the parent-imposed size rather than the
        // ring's preferred size.
        initGeometry(width, height);
    }

    public void startAnim() {
        animating = true;
        invalidate();
    }

    public void stopAnim() {
        animating = false;
        invalidate();
    }
}
