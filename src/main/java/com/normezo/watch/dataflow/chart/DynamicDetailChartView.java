package com.normezo.watch.dataflow.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.normezo.watch.dataflow.chart.base.BarChart;
import com.normezo.watch.dataflow.chart.base.BaseChartView;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;

import java.util.List;

/**
 * The detail chart of one record: in sport mode (initSportChart) one series of a sport record
 * drawn by DynamicDetailChart, in a health mode (initMode) a day's steps, sleep or heart rates drawn
 * by HealthDetailChart. Its data comes as a DynamicDetailChartData that a ChartDataLoader
 * loads; the health screens fill the same data type with sleep stages, heart rates or steps. A
 * second series may be drawn over a sport series; while the chart is scrollable, a touch reports
 * the values under the finger to a DynamicDetailChartLoadCallback.
 */
public class DynamicDetailChartView extends BaseChartView<DynamicDetailChart> implements ChartDataLoader.Receiver {

    /** An item of a series at its index (seconds, minutes or slots, as the series counts). */
    public static class DetailItem {
        public int index;
    }

    /** A sport series' value at time (seconds of the record without pauses). */
    public static class SportDetailItem extends DetailItem {
        public int time;
        public float value;
    }

    /** A sleep stage: its length in minutes and mode (1 awake, 2 light, 3 deep, 4 not worn). */
    public static class SleepDetailItem extends DetailItem {
        public int length;
        public int mode;
    }

    /** The steps of a slot of the day (index: ten minutes each). */
    public static class StepDetailItem extends DetailItem {
        public int step;
    }

    /** A value of a plain line (the last heart rates). */
    public static class LineDetailItem extends DetailItem {
        public int value;
    }

    /** A minute's heart rate of the all-day heart rate, with the watch's mode byte. */
    public static class FullDayHRDetailItem extends DetailItem {
        public int heartRate;
        public int mode;
    }

    /** A load callback that also hears the touches on the chart. */
    public interface DynamicDetailChartLoadCallback extends ChartDataLoader.LoadCallback {
        /**
         * A touch at the time (index) of the series: the bar there (null when the series has none)
         * with its value, and the second series' value there ((float) Integer.MIN_VALUE for none).
         */
        void onTouchItem(int barIndex, BarChart.BarItem barItem, int index, float chartValue, float secondChartValue);

        /** A touch where the chart has no data. */
        void onTouchNothing(float x, float y);

        /** The finger has left the chart. */
        void onTouchEnd();
    }

    /** What the chart shows: the series its mode draws. */
    public static class DynamicDetailChartData extends ChartDataLoader.ItemData {
        public List<SportDetailItem> sportData;
        public List<SleepDetailItem> sleepData;
        public List<LineDetailItem> lineChartData;
        public List<FullDayHRDetailItem> heartRateData;
        public List<StepDetailItem> stepData;
        /** The labels of the day shown and of the day before it. */
        public String date;
        public String prevDate;
    }

    private DynamicDetailChartData mData;
    private ChartDataLoader mDataLoader;
    private boolean mAttached;
    private boolean mNotDrawBars;
    private boolean mScrollable;
    private boolean mDisallowParentIntercept = true;
    private DynamicDetailChart.SportChartAttr mSecondAttr;
    private List<DynamicDetailChart.DynamicDetailBarItem> mSecondData;
    /** A health mode's drawing (initMode), null in sport mode. */
    private HealthDetailChart mHealthChart;
    private final RectF mChartRect = new RectF();
    private boolean mChartRectSet;

    public DynamicDetailChartView(Context context) {
        this(context, null);
    }

    public DynamicDetailChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mChart = new DynamicDetailChart(getResources().getDisplayMetrics().density);
    }

    /** Shows a sport series with the axes, colours and texts of attr. */
    public void initSportChart(DynamicDetailChart.SportChartAttr attr) {
        mChart.setAttr(attr);
        invalidate();
    }

    public DynamicDetailChart.SportChartAttr getSportChartAttr() {
        return mChart.getAttr();
    }

    /** The second series' look; drawn only when the main attr supports a second chart. */
    public void setSecondSportChartAttr(DynamicDetailChart.SportChartAttr attr) {
        mSecondAttr = attr;
    }

    public DynamicDetailChart.SportChartAttr getSecondSportChartAttr() {
        return mSecondAttr;
    }

    public void setSecondSportChartData(List<DynamicDetailChart.DynamicDetailBarItem> data) {
        mSecondData = data;
    }

    public void setDataLoader(ChartDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    public ChartDataLoader getDataLoader() {
        return mDataLoader;
    }

    /** Whether touches on the chart are reported (else they pass to the views below). */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /** false lets the parents take over a drag that starts on the chart. */
    public void setDisallowParentInterceptTouchEvent(boolean disallow) {
        mDisallowParentIntercept = disallow;
    }

    /** Starts taking data from the data loader; loads asked for before are not made. */
    public void attach() {
        mAttached = true;
    }

    /** Stops taking data: loads not delivered yet are dropped. */
    public void detach() {
        mAttached = false;
        if (mDataLoader != null) {
            mDataLoader.cancel();
        }
    }

    public boolean isAttached() {
        return mAttached;
    }

    /**
     * Shows a health series instead of a sport one: mode 1 the steps, 16 the sleep stages, 4096
     * the heart rates; span the minutes of a slot of steps or heart rates.
     */
    public void initMode(int mode, int span) {
        mHealthChart = new HealthDetailChart(getResources().getDisplayMetrics().density);
        mHealthChart.mode = mode;
        mHealthChart.span = span;
        invalidate();
    }

    /** The sleep range shown, in minutes of the sleep analysis' window (1440 is the day's midnight). */
    public void setStartEndTimeIndex(int startIndex, int endIndex) {
        if (mHealthChart != null) {
            mHealthChart.startIndex = startIndex;
            mHealthChart.endIndex = endIndex;
            invalidate();
        }
    }

    /** Where a health series' bars are drawn; null before the chart is laid out. */
    public RectF getChartRectF() {
        return getWidth() == 0 ? null : new RectF(mChartRect);
    }

    public void setChartRectF(RectF rect) {
        mChartRect.set(rect);
        mChartRectSet = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mChartRectSet) {
            float density = getResources().getDisplayMetrics().density;
            mChartRect.set(8 * density, 24 * density, w - 8 * density, h - 20 * density);
        }
    }

    public void setNotDrawBars(boolean notDrawBars) {
        mNotDrawBars = notDrawBars;
        invalidate();
    }

    /** Drops the loaded data. */
    public void clearData() {
        mData = null;
        invalidate();
    }

    /** Loads the data at index through the data loader. */
    public void loadDynamicData(int index) {
        if (mAttached && mDataLoader != null && mDataLoader.hasData(index)) {
            mDataLoader.load(index, true, this);
        }
    }

    @Override
    public void onItemLoaded(ChartDataLoader.ItemData data) {
        mData = (DynamicDetailChartData) data;
        invalidate();
        // a health chart's day is shown once it is loaded
        if (mHealthChart != null && mDataLoader != null) {
            mDataLoader.toItem(data.index);
        }
    }

    /** A new animation that grows the line in; the caller starts it. */
    public Animator animRefresh() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDuration);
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
        if (mHealthChart != null) {
            mHealthChart.draw(canvas, mChartRect, getHeight(), mData, mAnimFactor, !mNotDrawBars);
            return;
        }
        mChart.draw(canvas, getWidth(), getHeight(), mData == null ? null : mData.sportData, mAnimFactor,
                !mNotDrawBars);
        if (mChart.getAttr().supportSecondChart && !mNotDrawBars) {
            mChart.drawSecond(canvas, getWidth(), getHeight(), mSecondData, mSecondAttr, mAnimFactor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollable || mDataLoader == null
                || !(mDataLoader.getLoadCallback() instanceof DynamicDetailChartLoadCallback)) {
            return super.onTouchEvent(event);
        }
        DynamicDetailChartLoadCallback callback = (DynamicDetailChartLoadCallback) mDataLoader.getLoadCallback();
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            callback.onTouchEnd();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mDisallowParentIntercept);
        }
        if (mHealthChart != null) {
            // a health bar: its slot (sleep: its start), the view's width and the chart's edges
            BarChart.BarItem bar = mHealthChart.itemAt(event.getX(), mChartRect, mData);
            if (bar == null) {
                callback.onTouchNothing(mChartRect.left, mHealthChart.unitWidth(mChartRect, mData));
            } else {
                callback.onTouchItem(bar.index, bar, getWidth(), mChartRect.left, mChartRect.right);
            }
            return true;
        }
        List<SportDetailItem> items = mData == null ? null : mData.sportData;
        if (items == null || items.isEmpty()) {
            callback.onTouchNothing(event.getX(), event.getY());
            return true;
        }
        int time = Math.round(mChart.timeAt(event.getX(), getWidth()));
        SportDetailItem nearest = items.get(0);
        for (SportDetailItem item : items) {
            if (Math.abs(item.time - time) < Math.abs(nearest.time - time)) {
                nearest = item;
            }
        }
        BarChart.BarItem bar = new BarChart.BarItem();
        bar.index = nearest.index;
        bar.scope = nearest.time;
        bar.sportValue = nearest.value;
        float second = Integer.MIN_VALUE;
        if (mSecondData != null && !mSecondData.isEmpty()) {
            DynamicDetailChart.DynamicDetailBarItem nearestSecond = mSecondData.get(0);
            for (DynamicDetailChart.DynamicDetailBarItem item : mSecondData) {
                if (Math.abs(item.scope - time) < Math.abs(nearestSecond.scope - time)) {
                    nearestSecond = item;
                }
            }
            second = nearestSecond.sportValue;
        }
        callback.onTouchItem(bar.index, bar, bar.scope, bar.sportValue, second);
        return true;
    }
}
