package com.normezo.watch.dataflow.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.normezo.watch.dataflow.chart.base.BaseChartView;
import com.normezo.watch.dataflow.chart.data.ChartDataLoader;

import java.util.List;

/**
 * The detail chart of one record: in sport mode (initSportChart) one series of a sport record
 * drawn by DynamicDetailChart. Its data comes as a DynamicDetailChartData that a ChartDataLoader
 * loads; the health screens fill the same data type with sleep stages, heart rates or steps.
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

    /** A value of a plain line (the last heart rates). */
    public static class LineDetailItem extends DetailItem {
        public int value;
    }

    /** A minute's heart rate of the all-day heart rate, with the watch's mode byte. */
    public static class FullDayHRDetailItem extends DetailItem {
        public int heartRate;
        public int mode;
    }

    /** What the chart shows: the series its mode draws. */
    public static class DynamicDetailChartData extends ChartDataLoader.ItemData {
        public List<SportDetailItem> sportData;
        public List<SleepDetailItem> sleepData;
        public List<LineDetailItem> lineChartData;
        public List<FullDayHRDetailItem> heartRateData;
    }

    private DynamicDetailChartData mData;
    private ChartDataLoader mDataLoader;
    private boolean mAttached;
    private boolean mNotDrawBars;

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

    public void setDataLoader(ChartDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    /** Starts taking data from the data loader; loads asked for before are not made. */
    public void attach() {
        mAttached = true;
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
        mChart.draw(canvas, getWidth(), getHeight(), mData == null ? null : mData.sportData, mAnimFactor,
                !mNotDrawBars);
    }
}
