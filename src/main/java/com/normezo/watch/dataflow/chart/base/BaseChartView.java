package com.normezo.watch.dataflow.chart.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Base of the chart views: holds the chart that draws (mChart) and grows it in on refresh, with
 * mAnimFactor running from 0 to 1 over mDuration ms along mInterpolator.
 */
public abstract class BaseChartView<T> extends View {

    protected T mChart;

    protected Interpolator mInterpolator = new LinearInterpolator();

    protected long mDuration = 300;

    /** 1 when the chart is drawn whole. */
    protected float mAnimFactor = 1f;

    private ValueAnimator mAnimator;

    public BaseChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Redraws the chart; with animate, grows it in from nothing. */
    public void refresh(boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            mAnimFactor = 1f;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimFactor = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}
