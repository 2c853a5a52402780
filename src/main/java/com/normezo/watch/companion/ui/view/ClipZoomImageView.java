package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user moves with one finger and zooms with two, inside a square clip window as wide
 * as the view and centred in it. The image always covers the window; clip gives the part of it
 * inside the window.
 */
public class ClipZoomImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mMaskPaint = new Paint();
    private boolean mPlaced;
    private float mLastX;
    private float mLastY;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(Color.parseColor("#B8000000"));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                coverWindow();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mPlaced = false;
        requestLayout();
    }

    private RectF window() {
        float side = Math.min(getWidth(), getHeight());
        float top = (getHeight() - side) / 2;
        float left = (getWidth() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        if ((changed || !mPlaced) && drawable != null && getWidth() > 0) {
            // the whole window covered, the image centred in it
            RectF window = window();
            float scale = Math.max(window.width() / drawable.getIntrinsicWidth(), window.height() / drawable.getIntrinsicHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(window.centerX() - drawable.getIntrinsicWidth() * scale / 2,
                    window.centerY() - drawable.getIntrinsicHeight() * scale / 2);
            setImageMatrix(mMatrix);
            mPlaced = true;
        }
    }

    /** Scales up and moves the image back where it would leave part of the window empty. */
    private void coverWindow() {
        RectF window = window();
        RectF image = imageBounds();
        float scale = Math.max(window.width() / image.width(), window.height() / image.height());
        if (scale > 1) {
            mMatrix.postScale(scale, scale, window.centerX(), window.centerY());
            image = imageBounds();
        }
        float dx = image.left > window.left ? window.left - image.left : image.right < window.right ? window.right - image.right : 0;
        float dy = image.top > window.top ? window.top - image.top : image.bottom < window.bottom ? window.bottom - image.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            coverWindow();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF window = window();
        canvas.drawRect(0, 0, getWidth(), window.top, mMaskPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, mMaskPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, mMaskPaint);
    }

    /** The part of the image inside the clip window, at the size it is shown. */
    public Bitmap clip() {
        RectF window = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) window.width()), Math.max(1, (int) window.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-window.left, -window.top);
        canvas.concat(mMatrix);
        if (getDrawable() != null) {
            getDrawable().draw(canvas);
        }
        return bitmap;
    }
}
