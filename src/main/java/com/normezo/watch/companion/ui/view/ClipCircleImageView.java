/*
 * Image cropper that lets the user pan, pinch-zoom and double-tap-zoom a picture under a circular
 * window, then export that circle as a bitmap. Every gesture edits the one imageMatrix and then
 * passes through constrainTranslation before the matrix is applied, which stops the image edges
 * from moving inside the window's bounding square. The first global layout with a drawable fits
 * and centers the image once and sets the base, double-tap and maximum scales, so setBorderRadius
 * and setHorizontalPadding must be called before it. clip() reads the rendered view and turns the
 * centered square, with a side of twice borderRadius, into a round output image.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class ClipCircleImageView extends ImageView implements
        OnScaleGestureListener, OnTouchListener,
        OnGlobalLayoutListener {

    private static final String TAG = "ClipCircleImageView";
    private int horizontalPadding;
    private int verticalPadding;

    /**
     * Being static, this field and doubleTapScale are shared by every instance, and each view
     * overwrites them when it runs its first layout.
     */
    public static float SCALE_MAX = 4.0f;

    private float baseScale = 1.0f;
    private static float doubleTapScale = 2;

    private int borderRadius;

    private boolean needInit = true;

    /**
     * Scratch buffer that getScale reads the matrix into.
     */
    private final float[] matrixValues = new float[9];

    private ScaleGestureDetector scaleDetector = null;

    private GestureDetector gestureDetector;

    private final Matrix imageMatrix = new Matrix();

    /**
     * The last focal point seen in onTouch, used to turn moves into drag deltas.
     */
    private float lastX;
    private float lastY;

    private int touchSlop;
    private int lastPointerCount;

    /**
     * Set while a double-tap zoom runs, so further double taps are swallowed until it finishes.
     */
    private boolean animating;

    private boolean dragging;

    /**
     * Size of the bitmap that clip returns; the circle is drawn using outputWidth alone for both
     * center coordinates and the radius.
     */
    private int outputWidth = 320;
    private int outputHeight = 320;

    public ClipCircleImageView(Context context) {
        this(context, null);
    }

    public ClipCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (animating) {
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                // Below twice the base scale, a double tap zooms in to it at the tapped point; at
                // or above it, the tap zooms back out to the base scale.
                if (getScale() < doubleTapScale) {
                    ClipCircleImageView.this.postDelayed(
                            new ZoomRunnable(doubleTapScale, x, y), 16);
                    animating = true;
                } else {
                    ClipCircleImageView.this.postDelayed(
                            new ZoomRunnable(baseScale, x, y), 16);
                    animating = true;
                }

                return true;
            }

        });
        scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);

    }

    private boolean exceedsTouchSlop(float dx, float dy) {
        // This compares straight-line distance, so a move of 3px by 4px counts as 5px.
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    private void constrainTranslation() {
        RectF rect = getMatrixRectF();
        float dx = 0;
        float dy = 0;

        int width = getWidth();
        int height = getHeight();
        // This is the gap between the view edge and the window's bounding square: a 1080px width
        // with a 480px radius leaves (1080 - 960) / 2 = 60.
        int xPadding = (width - borderRadius * 2) / 2;
        int yPadding = (height - borderRadius * 2) / 2;
        if (rect.width() + 0.01 >= borderRadius) {
            // An edge that sits inside the square is pulled back to it; for example, a left edge
            // at 100 with a padding of 60 gives dx = -40. If both edges are inside, the right-edge
            // shift wins because it is assigned last.
            if (rect.left > xPadding) {
                dx = -rect.left + xPadding;
            }
            if (rect.right < width - xPadding) {
                dx = width - xPadding - rect.right;
            }
        }

        if (rect.height() + 0.01 >= borderRadius) {
            if (rect.top > yPadding) {
                dy = -rect.top + yPadding;
            }
            if (rect.bottom < height - yPadding) {
                dy = height - yPadding - rect.bottom;
            }
        }
        imageMatrix.postTranslate(dx, dy);
    }

    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();

        if (null != d) {
            // The drawable's intrinsic rectangle is mapped through the matrix to get its on-screen
            // bounds; without a drawable the rectangle stays empty.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(rect);
        }
        return rect;
    }

    public Bitmap clip() {
        int width = getWidth();
        int height = getHeight();
        int xPadding = (width - borderRadius * 2) / 2;
        int yPadding = (height - borderRadius * 2) / 2;

        // The drawing cache holds the view as drawn, matrix included, so the crop matches what the
        // user sees.
        this.setDrawingCacheEnabled(true);
        this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);
        this.buildDrawingCache();
        Bitmap bitmap = this.getDrawingCache();
        if (bitmap == null) {
            // With no cache, an empty bitmap the size of the crop window is returned instead.
            return Bitmap.createBitmap(getWidth() - horizontalPadding * 2, getHeight() - verticalPadding * 2, Bitmap.Config.ARGB_8888);
        }

        // This cuts out the centered square around the circle; its side is 2 * borderRadius, or
        // one pixel more when the width difference is odd.
        Bitmap cropped = Bitmap.createBitmap(bitmap, xPadding, yPadding, getWidth()
                - xPadding * 2, getHeight() - yPadding * 2);

        Bitmap output = Bitmap.createBitmap(outputWidth,
                outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader bitmapShader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // This shrinks the crop onto the output: a 480px radius gives 320 / 960, one third.
        float scale = outputWidth / (borderRadius * 2f);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);

        paint.setShader(bitmapShader);

        // Only the circle is painted, and the rest of the new ARGB_8888 bitmap stays transparent.
        canvas.drawCircle(outputWidth / 2, outputWidth / 2,
                outputWidth / 2, paint);
        bitmap.recycle();

        this.destroyDrawingCache();
        this.setDrawingCacheEnabled(false);

        return output;
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // Only the x scale is read, which is enough because every gesture here scales both axes
        // equally.
        return matrixValues[Matrix.MSCALE_X];
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view registers for layout passes so that the initial fit can run once it has a size.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (needInit == true) {
            Drawable d = getDrawable();
            if (null == d) {
                return;
            }

            // The crop window is a square whose side is the width minus both horizontal paddings,
            // centered vertically: a 1080x1920 view with 60px padding gives a 960px side and 480px
            // of vertical padding.
            verticalPadding = (getHeight() - (getWidth() - horizontalPadding*2)) / 2;

            int width = getWidth();
            int height = getHeight();
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();
            float scale = 1.0f;

            // Each of the three cases scales the image up to cover the window on both axes; in
            // every other case the scale stays 1.
            if (drawableWidth < getWidth() - horizontalPadding*2
                    && drawableHeight > getHeight() - verticalPadding*2) {
                scale = (getWidth() * 1.0f - horizontalPadding*2) / drawableWidth;
            }

            if (drawableHeight < getHeight() - verticalPadding*2
                    && drawableWidth > getWidth() - horizontalPadding*2) {
                scale = (getHeight() * 1.0f - verticalPadding*2) / drawableHeight;
            }

            if (drawableWidth < getWidth() - horizontalPadding*2
                    && drawableHeight < getHeight() - verticalPadding*2) {
                float scaleW = (getWidth() * 1.0f - horizontalPadding*2) / drawableWidth;
                float scaleH = (getHeight() * 1.0f - verticalPadding*2) / drawableHeight;
                // Taking the larger factor makes both sides cover the window: a 400x300 image in a
                // 960px window gets max(2.4, 3.2) = 3.2.
                scale = Math.max(scaleW, scaleH);
            }
            baseScale = scale;
            doubleTapScale = baseScale*2;
            SCALE_MAX = baseScale*4;

            // The image is centered first and then scaled around the view center, so it stays
            // centered.
            imageMatrix.postTranslate((width - drawableWidth) / 2,
                    (height - drawableHeight) / 2);
            imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(imageMatrix);
            needInit = false;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) {
            return true;
        }

        // This only acts while zooming in below the maximum or out above the base; other scale
        // events are ignored but still reported as handled.
        if ((scale < SCALE_MAX && scaleFactor > 1.0f)
                || (scale > baseScale && scaleFactor < 1.0f)) {

            // The factor is clamped so the result lands between the base and the maximum: at scale
            // 3.8 with a maximum of 4, a factor of 1.1 would give 4.18, so it becomes 4 / 3.8,
            // about 1.053.
            if (scaleFactor * scale < baseScale) {
                scaleFactor = baseScale / scale;
            }

            if (scaleFactor * scale > SCALE_MAX) {
                scaleFactor = SCALE_MAX / scale;
            }

            imageMatrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());

            constrainTranslation();
            setImageMatrix(imageMatrix);

        }
        return true;

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A consumed double tap ends handling here, so it never also becomes a drag.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);

        // The focal point is the average of all pointers, so a two-finger movement pans by its
        // midpoint.
        float x = 0, y = 0;
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        // A change in finger count re-anchors the last point and restarts drag detection, so
        // adding or lifting a finger does not make the image jump.
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastX = x;
            lastY = y;
        }

        lastPointerCount = pointerCount;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastX;
                float dy = y - lastY;

                if (!dragging) {
                    dragging = exceedsTouchSlop(dx, dy);
                }

                if (dragging) {

                    if (getDrawable() != null) {
                        RectF rect = getMatrixRectF();
                        // On an axis where the image is no larger than the circle's diameter,
                        // dragging is blocked.
                        if (rect.width() <= borderRadius*2) {
                            dx = 0;
                        }
                        if (rect.height() <= 2*borderRadius) {
                            dy = 0;
                        }
                        imageMatrix.postTranslate(dx, dy);
                        constrainTranslation();
                        setImageMatrix(imageMatrix);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The count is reset so the next gesture re-anchors on its first event.
                lastPointerCount = 0;
                break;

        }
        // This always returns true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * Runs one zoom frame every 16 ms toward a target scale at the given focus, stepping by 7
     * percent per frame until it reaches or passes the target. A final correcting scale then lands
     * it exactly on the target and clears the animating flag.
     */
    class ZoomRunnable implements Runnable {
        private float targetScale;
        private float stepFactor;
        private float focusX;
        private float focusY;

        public ZoomRunnable(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;

            // The current scale decides between 7 percent growth and 7 percent shrinkage per
            // frame.
            if (getScale() < this.targetScale) {
                stepFactor = 1.07f;
            } else {
                stepFactor = 0.93f;
            }

        }

        @Override
        public void run() {
            imageMatrix.postScale(stepFactor, stepFactor, focusX, focusY);
            constrainTranslation();
            setImageMatrix(imageMatrix);

            final float currentScale = getScale();

            if ((stepFactor > 1.0f && currentScale < targetScale)
                    || (stepFactor < 1.0f && targetScale < currentScale)) {
                ClipCircleImageView.this.postDelayed(this, 16);
            } else {

                // This divides out the overshoot: going from 1 to 2 takes 11 steps to about 2.105,
                // then 2 / 2.105, about 0.95, lands on 2.
                final float deltaScale = targetScale / currentScale;
                imageMatrix
                        .postScale(deltaScale, deltaScale, focusX, focusY);
                constrainTranslation();
                setImageMatrix(imageMatrix);

                animating = false;

            }

        }
    }

}
