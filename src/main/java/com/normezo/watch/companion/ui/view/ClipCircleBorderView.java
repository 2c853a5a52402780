/*
 * Overlay for a circular crop: it fills everything outside a centered circle with the mask color
 * and strokes a 2dp white ring on the circle's edge. The radius is half the width minus the
 * horizontal padding, and the path is built once at the first draw, so setHorizontalPadding has to
 * come before that.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class ClipCircleBorderView extends View {

    private Paint borderPaint = new Paint();
    private Path clipPath;
    private int horizontalPadding;
    private int radius;

    public ClipCircleBorderView(Context context) {
        this(context, null);
    }

    public ClipCircleBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipCircleBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clipPath == null) {
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            int paddingLeft = horizontalPadding;
            int borderWidth = dip2px(getContext(), 2f);
            borderPaint.setStrokeWidth(borderWidth);

            // With a 1080px width and 60px of padding, the radius is 540 - 60 = 480.
            radius = x - paddingLeft;
            clipPath = new Path();
            clipPath.addArc(new RectF(x - radius, y - radius, x + radius, y + radius), 0, 360);
        }

        // DIFFERENCE leaves only the area outside the circle drawable, so the fill below covers
        // just the surround.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#B8000000"));

        // The clip is still active, so only the outer half of the ring's stroke shows.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
