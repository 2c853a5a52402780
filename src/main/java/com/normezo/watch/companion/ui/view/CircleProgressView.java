/*
 * Draws a circular gauge: a background ring, a progress arc running clockwise from twelve o'clock
 * by `degree`, and, while charging, a short head mark at `chargingDegree`. Each setter stores a
 * value and schedules a redraw, and onDraw paints from those fields. The canvas passed to onDraw
 * is kept in a field for the private draw helpers, so they only work during a draw pass.
 */
package com.normezo.watch.companion.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AccelerateInterpolator;

import com.normezo.watch.hmwatchmanager.R;

public class CircleProgressView extends View {
    private Context context;

    private Canvas canvas;

    private Paint arcPaint;
    private Paint headPaint;

    private float degree = 0;
    /**
     * The ring's rectangle is inset by the full stroke width inside a diameter-sized box, so a 6px
     * stroke and a 182px diameter give 6 to 176 on both axes. It is built once from the attribute
     * diameter, not from the measured size.
     */
    private RectF arcBounds;

    private boolean charging = false;
    /**
     * This is a canvas angle with 0 at three o'clock, and it goes back to 360 whenever charging is
     * switched off.
     */
    private float chargingDegree = 360;

    private boolean needDisplayPercent = false;

    private int strokeWidth;
    private int diameter;
    private int progressColor;
    private int lowBatteryColor;
    private boolean lowColorEnabled;
    private boolean roundCap;

    public CircleProgressView(Context context,AttributeSet attrs) {
        super(context,attrs);

        // This must run before the paint and the bounds are built, because both read strokeWidth
        // and diameter; with null attrs both stay 0.
        initAttributes(context, attrs);

        this.context = context;

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        float right = diameter - strokeWidth;
        arcBounds = new RectF(strokeWidth, strokeWidth, right, right);
    }

    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        this.canvas = canvas;

        arcPaint.setColor(ContextCompat.getColor(context,R.color.bg_circle));
        this.canvas.drawArc(arcBounds,-90,360,false,arcPaint);

        drawProgress(degree);

        if(charging) {
            drawHead(chargingDegree);
        }
    }

    private void drawProgress(float degree) {
        if (roundCap) {
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // 72 degrees is 20 percent: setPower(20) gives 20 * 360 / 100 = 72, so 20 percent and
        // below use the low color when that color is enabled.
        if (lowColorEnabled && degree <= 72) {
            arcPaint.setColor(lowBatteryColor);
        } else {
            arcPaint.setColor(progressColor);
        }

        canvas.drawArc(arcBounds, -90, degree, false, arcPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleProgressView, 0, 0);

            // The indices follow the order of the CircleProgressView styleable entries as used
            // here: 0 stroke width, 1 progress color, 2 low color, 3 low-color switch, 4 round
            // cap, 5 diameter.
            strokeWidth = a.getDimensionPixelSize(0, dip2px(context, 6));
            diameter = a.getDimensionPixelSize(5, dip2px(context, 182));
            progressColor = a.getColor(1, ContextCompat.getColor(context, com.normezo.watch.companion.R.color.dark_red));
            lowBatteryColor = a.getColor(2, ContextCompat.getColor(context, R.color.battery_view_pink_low_color));
            lowColorEnabled = a.getBoolean(3, false);
            roundCap = a.getBoolean(4, true);

            a.recycle();
        }
    }

    private void drawHead(float startAngle) {
        if (headPaint == null) {
            headPaint = new Paint();
            headPaint.setAntiAlias(true);
            headPaint.setStyle(Paint.Style.STROKE);
            headPaint.setStrokeWidth(strokeWidth);

            if (roundCap) {
                headPaint.setStrokeCap(Paint.Cap.ROUND);
            }

            headPaint.setColor(ContextCompat.getColor(context, R.color.dark_red_transparent));
        }

        // The sweep runs 2 degrees backwards, so the mark ends exactly at the head angle.
        canvas.drawArc(arcBounds, startAngle, -2, false, headPaint);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 6dp at density 2.75 is 16.5,
        // which becomes 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean getChargingState(){
        return charging;
    }

    public boolean getNeedDisplayPercent() {
        return needDisplayPercent;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an exact size from the parent is kept; for any other mode the view asks for its
        // diameter.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthSpecSize;
        } else {
            widthSize = diameter;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightSpecSize;
        } else {
            heightSize = diameter;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    public void setChargingDegree(float degree) {
        chargingDegree = degree;
        postInvalidateOnAnimation();
    }

    public void setChargingPower(float power){
        // The percent becomes a sweep, and subtracting 90 moves the twelve o'clock start into
        // canvas angles: 50 percent gives 180 - 90 = 90, the six o'clock position.
        float den = power * 360 / 100;
        chargingDegree = den - 90;
        postInvalidateOnAnimation();
    }

    public void setChargingState(boolean chargingState){
        // No redraw is requested here, so the head appears or disappears at the next draw.
        charging = chargingState;
        if (charging == false) {
            chargingDegree = 360;
        }
    }

    public void setDegree(float dg){
        degree = dg;
        postInvalidateOnAnimation();
    }

    public void setDegreeWithAnimation(float to) {
        // Decreases apply at once; only increases animate, over 500 ms with an accelerating curve
        // starting from the current degree.
        if (to <= degree) {
            degree = to;
            postInvalidateOnAnimation();
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(degree, to);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degree = (float) animation.getAnimatedValue();
                postInvalidateOnAnimation();
            }
        });
        animator.start();
    }

    public void setNeedDisplayPercent(boolean needDisplayPercent) { this.needDisplayPercent = needDisplayPercent; }

    public void setPower(float power){
        degree = power * 360 / 100;
        postInvalidateOnAnimation();
    }
}
