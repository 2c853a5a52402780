package com.normezo.watch.companion.ui.view.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the sliding up panel library (AndroidSlidingUpPanel, kept by the app in this
 * package; not served): the first child is the main content, laid out above the collapsed panel;
 * the second is the panel, showing panelHeight pixels at the bottom when collapsed and reaching up
 * to its top margin when expanded. Dragging it vertically moves it; it settles in the nearer
 * state. An expanded panel that can still scroll (ScrollableViewHelper) scrolls before it moves.
 * Listeners hear the slide offset (0 collapsed, 1 expanded) and the state changes.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    private final ScrollableViewHelper mScrollHelper = new ScrollableViewHelper();
    private final int mTouchSlop;
    private int mPanelHeight;
    private int mCoveredFadeColor;
    private float mSlideOffset;
    private PanelState mState = PanelState.COLLAPSED;
    private float mDownX;
    private float mLastY;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPanelHeight = (int) (68 * getResources().getDisplayMetrics().density);
    }

    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    /** The colour laid over the main content as the panel covers it, the more the higher it is. */
    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        return getMeasuredHeight() - mPanelHeight;
    }

    private int expandedTop() {
        View panel = panel();
        return panel == null ? collapsedTop() : Math.min(collapsedTop(), ((LayoutParams) panel.getLayoutParams()).topMargin);
    }

    private int panelTop() {
        return Math.round(collapsedTop() - mSlideOffset * (collapsedTop() - expandedTop()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childHeight = i == 0 ? height - mPanelHeight : height - lp.topMargin;
            child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int top = i == 0 ? 0 : panelTop();
            child.layout(lp.leftMargin, top, lp.leftMargin + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child != panel() && Color.alpha(mCoveredFadeColor) > 0 && mSlideOffset > 0) {
            int alpha = (int) (Color.alpha(mCoveredFadeColor) * mSlideOffset);
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), panelTop());
            canvas.drawColor((alpha << 24) | (mCoveredFadeColor & 0xFFFFFF));
            canvas.restore();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = panel();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (panel == null || mLastY < panelTop() || Math.abs(dy) < mTouchSlop
                        || Math.abs(dy) < Math.abs(event.getX() - mDownX)) {
                    return false;
                }
                // an expanded panel scrolls its content up, and down until its top is reached
                if (mSlideOffset == 1 && (dy < 0 || mScrollHelper.getScrollableViewScrollPosition(panel, true) > 0)) {
                    return false;
                }
                // the panel follows the finger from where it went down
                mDragging = true;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return panel() != null && event.getY() >= panelTop();
            case MotionEvent.ACTION_MOVE:
                float range = collapsedTop() - expandedTop();
                if (range > 0) {
                    setState(PanelState.DRAGGING);
                    setSlideOffset(mSlideOffset - (event.getY() - mLastY) / range);
                }
                mLastY = event.getY();
                mDragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(mSlideOffset >= 0.5f ? 1 : 0);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle(final float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() == 1) {
                    setState(target == 1 ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
            }
        });
        animator.start();
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = Math.max(0, Math.min(1, offset));
        requestLayout();
        invalidate();
        View panel = panel();
        for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onPanelSlide(panel, mSlideOffset);
        }
    }

    private void setState(PanelState state) {
        if (state == mState) {
            return;
        }
        PanelState previous = mState;
        mState = state;
        for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onPanelStateChanged(panel(), previous, state);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
