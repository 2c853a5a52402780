package com.normezo.watch.dataflow.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.normezo.watch.dataflow.chart.base.BaseChartView;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * A scrollable bar chart of items that a ChartDataLoader loads by index (0 the latest, earlier ones
 * negative). The selected item sits in the middle; dragging sideways selects another one (dragging
 * right goes back in time), which the loader's owner hears through onToItem.
 */
public class StatisticChartView extends BaseChartView<StatisticChart> implements ChartDataLoader.Receiver {

    /**
     * One bar: its date label and value (hrValue, stepValue in step mode, sleepValue in minutes in
     * sleep mode); a health item also carries its active minutes and calories.
     */
    public static class StatisticChartData extends ChartDataLoader.ItemData {
        public String date;
        public int hrValue;
        public int stepValue;
        public int sleepValue;
        public int activeValue;
        public float energyValue;
    }

    private final SparseArray<StatisticChartData> mItems = new SparseArray<>();
    private final Set<Integer> mRequested = new HashSet<>();
    private ChartDataLoader mDataLoader;
    private boolean mAttached;
    private boolean mNotDrawBars;
    private boolean mScrollable;
    private boolean mInterceptable = true;
    private int mBarCount = 7;
    private int mStepGoal;
    private boolean mShowGoalLine = true;
    private int mSelected;
    private int mDragStartSelected;
    private float mDragStartX;

    public StatisticChartView(Context context) {
        this(context, null);
    }

    public StatisticChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mChart = new StatisticChart(getResources().getDisplayMetrics().density);
    }

    public void setChartAttr(StatisticChart.StatisticChartAttr attr) {
        mChart.setAttr(attr);
        invalidate();
    }

    public void setDataLoader(ChartDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    /** Starts taking items from the data loader; loads asked for before are not made. */
    public void attach() {
        mAttached = true;
    }

    /** Stops taking items: loads not delivered yet are dropped. */
    public void detach() {
        mAttached = false;
        if (mDataLoader != null) {
            mDataLoader.cancel();
        }
        mRequested.clear();
    }

    /** Where the bars stand: the width, from the top margin to their bottom; null before layout. */
    public RectF getChartRectF() {
        return getWidth() == 0 ? null : mChart.getRect(getWidth(), getHeight());
    }

    /** Moves the bars' bottom to the rect's bottom. */
    public void setChartRectF(RectF rect) {
        mChart.setBottom(rect.bottom);
        invalidate();
    }

    /** The bars across the width. */
    public void updateBarItemCount(int count) {
        mBarCount = count;
        invalidate();
    }

    /** Whether step mode draws the goal's line. */
    public void setShowGoalLine(boolean showGoalLine) {
        mShowGoalLine = showGoalLine;
    }

    /** The step mode's goal, the value that fills the chart's height; animate grows the bars in. */
    public void setStepGoal(int goal, boolean animate) {
        mStepGoal = goal;
        refresh(animate);
    }

    public void setNotDrawBars(boolean notDrawBars) {
        mNotDrawBars = notDrawBars;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /** false keeps the parents from taking over a drag that starts on the chart. */
    public void setInterceptable(boolean interceptable) {
        mInterceptable = interceptable;
    }

    /** Drops the loaded items. */
    public void clearData() {
        mItems.clear();
        mRequested.clear();
        invalidate();
    }

    /** Loads the items from index back over one width of bars, those that exist and are not loaded yet. */
    public void loadStatisticData(int index, boolean top) {
        if (!mAttached || mDataLoader == null) {
            return;
        }
        for (int i = index; i > index - mBarCount; i--) {
            if (!mRequested.contains(i) && mDataLoader.hasData(i)) {
                mRequested.add(i);
                mDataLoader.load(i, top, this);
            }
        }
    }

    /** Selects the item at index. */
    public void offsetTo(int index) {
        mSelected = index;
        invalidate();
        if (mDataLoader != null) {
            mDataLoader.toItem(index);
        }
    }

    /** The index of the selected item. */
    public int getSelected() {
        return mSelected;
    }

    @Override
    public void onItemLoaded(ChartDataLoader.ItemData data) {
        mItems.put(data.index, (StatisticChartData) data);
        invalidate();
    }

    /** Redraws the chart as it is. */
    public void refresh() {
        invalidate();
    }

    /** A new animation that grows the bars in; the caller starts it. */
    public Animator animRefresh() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(mInterpolator);
        animator.addUpdateListener(animation -> {
            mAnimFactor = (Float) animation.getAnimatedValue();
            invalidate();
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getWidth(), getHeight(), mItems, mSelected, mBarCount, mAnimFactor, !mNotDrawBars,
                mStepGoal, mShowGoalLine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollable || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mInterceptable && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDragStartX = event.getX();
                mDragStartSelected = mSelected;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int target = mDragStartSelected - Math.round((event.getX() - mDragStartX) / getWidth() * mBarCount);
                while (target != mDragStartSelected && (mDataLoader == null || !mDataLoader.hasData(target))) {
                    target += target < mDragStartSelected ? 1 : -1;
                }
                mSelected = target;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    offsetTo(target);
                    loadStatisticData(target + mBarCount / 2, false);
                }
                return true;
            default:
                return true;
        }
    }
}
