package com.normezo.watch.dataflow.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring cut into slices, one per PieChartData in order clockwise from the top, each as long as
 * its percent of the whole ring and in its colour.
 */
public class CirclePieChartView extends View {

    /** One slice: its share in percent and its colour. */
    public static class PieChartData {
        public int percent;
        public int color;

        public PieChartData(int percent, int color) {
            this.percent = percent;
            this.color = color;
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private List<PieChartData> mData = new ArrayList<>();

    public CirclePieChartView(Context context) {
        this(context, null);
    }

    public CirclePieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<PieChartData> data) {
        mData = data == null ? new ArrayList<PieChartData>() : data;
        invalidate();
    }

    public List<PieChartData> getData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8;
        mPaint.setStrokeWidth(stroke);
        mRect.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
                (getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
        float start = -90;
        for (PieChartData slice : mData) {
            float sweep = slice.percent * 360f / 100;
            mPaint.setColor(slice.color);
            canvas.drawArc(mRect, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
