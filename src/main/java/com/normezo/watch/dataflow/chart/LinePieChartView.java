/*
 * Wraps a LinePieChart in a custom view and drives it from layout attributes and setters. The
 * constructor reads the mode and an optional center image. setValue stores the target value and
 * derives an animation duration from it. onDraw passes the chart either a scaled value or the full
 * value, depending on the inherited mAnimFactor. A separate, endlessly repeating animator spins
 * the chart while loading is shown. Because setValue computes the duration from the chart's
 * current maximum, setMaxValue has to be called first for a new maximum to count.
 */
package com.normezo.watch.dataflow.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.normezo.watch.dataflow.chart.base.BaseChartView;

public class LinePieChartView extends BaseChartView<LinePieChart> {

    private Animator loadingAnimator;

    private Bitmap centerBitmap;

    public LinePieChartView(Context context) {
        this(context, null);
    }

    public LinePieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mChart = new LinePieChart(context);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.LinePieChartView);
        setMode(typedArray.getInt(R.styleable.LinePieChartView_line_mode, 0));
        // -1 marks an absent center_img attribute, and decodeResource returns null when the
        // resource can't be decoded as a bitmap, so the chart only ever receives a non-null image.
        int bitmapId = typedArray.getResourceId(R.styleable.LinePieChartView_center_img, -1);
        if(bitmapId != -1){
            centerBitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
            if(centerBitmap != null){
                mChart.setCenterBmp(centerBitmap);
            }
        }
        // The TypedArray must be recycled once its attributes are read.
        typedArray.recycle();
        mInterpolator = new DecelerateInterpolator();
        // Stays at 1 ms until setValue computes a real duration.
        mDuration = 1;
    }

    private float value;

    // Duration grows with the square root of the value's share of the maximum.
    private void updateDuration() {
        // For example, a maximum of 1000 and a value of 250 give a percent of 0.25 and a square
        // root of 0.5, so the duration is 400 ms; values above the maximum are clamped to the full
        // 800 ms.
        float percent = value / mChart.getMaxValue();
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        mDuration = (long) (anim_duration * Math.sqrt(percent));
        // A zero value, or a 0/0 division that yields NaN (which casts to 0), would give 0 ms, so
        // the floor of 1 keeps the duration positive.
        if(mDuration == 0){
            mDuration = 1;
        }
    }

    private static final int anim_duration = 800;

    public void setValue(long value) {
        this.value = value;
        updateDuration();
    }

    public void setMode(int mode) {
        mChart.setMode(mode);
        invalidate();
    }

    public void setRectF(RectF rectF) {
        mChart.setRect(rectF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
            // Below 1, the value grows in proportion to mAnimFactor while the chart is drawn with
            // factor 1; from 1 on, the full value is drawn and the factor itself goes to draw.
            if (mAnimFactor < 1){
                mChart.setValue(value * mAnimFactor);
                mChart.draw(canvas, 1);
            }else{
                mChart.setValue(value);
                mChart.draw(canvas, mAnimFactor);
            }
    }

    @SuppressLint("NewApi")
    private Animator createLoadingAnimator() {
        // Runs linearly from 0 to 1 over 3.5 s and restarts forever, turning each frame's fraction
        // into the chart's rotation; start and end both reset the rotation to 0 as they show or
        // hide the loading state.
        ValueAnimator loadingAnimator = ValueAnimator.ofFloat(0f, 1f);
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mChart.showLoading();
                mChart.rotate(0);
                postInvalidateOnAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mChart.dismissLoading();
                mChart.rotate(0);
                postInvalidateOnAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotate = (Float) animation.getAnimatedValue();
                mChart.rotate(rotate);
                postInvalidateOnAnimation();
            }
        });
        loadingAnimator.setDuration(3500);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return loadingAnimator;
    }

    public void showLoading() {
        showLoading(0);
    }

    public void showNormalLine() {
        mChart.setMode(0);
        refresh(false);
    }

    public void showLoading(long delay) {
        // The animator is built once and reused, and isStarted keeps a running or delayed animator
        // from being started again.
        if (loadingAnimator == null) {
            loadingAnimator = createLoadingAnimator();
        }
        if (!loadingAnimator.isStarted()) {
            // Only a positive delay is written, so a delay set by an earlier call stays on the
            // reused animator when a later call passes 0.
            if (delay > 0) {
                loadingAnimator.setStartDelay(delay);
            }
            loadingAnimator.start();
        }
    }

    public void dismissLoading() {
        if (loadingAnimator != null) {
            // end() fires onAnimationEnd, which already dismisses loading and resets the rotation;
            // nothing happens if loading was never shown.
            loadingAnimator.end();
            mChart.dismissLoading();
        }
    }

    public void setMaxValue(long maxValue) {
        mChart.setMaxValue(maxValue);
    }

    public int getMaxProgress(){
        return mChart.getMaxProgress();
    }

    public void setMaxProgress(int maxProgress) {
        mChart.setMaxProgress(maxProgress);
    }

    public void setProgress(int progress){
        mChart.setProgress(progress);
        // postInvalidate may be called from a thread other than the UI thread, unlike the
        // invalidate used by setMode.
        postInvalidate();
    }

    public int getProgress(){
        return mChart.getProgress();
    }
}
