/*
 * Overlay for a square crop: it paints mask strips around a centered square window, then draws a
 * frame bitmap stretched over that window. The window's side is the width minus twice the
 * horizontal padding, and the window is centered vertically.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.normezo.watch.hmwatchmanager.R;

public class ClipImageBorderView extends View {

    private Paint maskPaint = new Paint();
    private int horizontalPadding = 0;
    private int verticalPadding;
    private int clipWidth;

    private Bitmap borderBitmap;
    private RectF clipRect;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maskPaint.setAntiAlias(true);

        borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personalinforn_photoediting_bg);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With a 1080x1920 view and 60px padding, the side is 960 and the vertical padding is
        // (1920 - 960) / 2 = 480.
        clipWidth = getWidth() - horizontalPadding * 2;
        verticalPadding = (getHeight() - clipWidth) / 2;
        maskPaint.setColor(Color.parseColor("#B8000000"));
        maskPaint.setStyle(Style.FILL);

        // The four strips are left, right, top and bottom; top and bottom run only between the
        // side strips, so no area is painted twice.
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), maskPaint);
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, maskPaint);
        canvas.drawRect(horizontalPadding, getHeight()-verticalPadding, getWidth() - horizontalPadding, getHeight(), maskPaint);
        // The frame rectangle is fixed at the first draw while the strips are recomputed on every
        // draw, so the padding must be set before the view is first drawn for the two to line up.
        if (clipRect == null) {
            clipRect = new RectF(horizontalPadding, verticalPadding,
                    getWidth() - horizontalPadding,
                    getHeight() - verticalPadding);
        }

        canvas.drawBitmap(borderBitmap, null, clipRect, maskPaint);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
