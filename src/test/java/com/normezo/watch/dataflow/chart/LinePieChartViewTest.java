package com.normezo.watch.dataflow.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.normezo.watch.dataflow.chart.data.ChartDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinePieChartViewTest {

    @Test
    public void drawsEachModeOnItsColourWithTheLitShareTheCentreImageAndTheValue() {
        Application app = RuntimeEnvironment.getApplication();
        LinePieChartView view = new LinePieChartView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.line_mode, "sleep")
                .addAttribute(R.attr.center_img, "@drawable/ic_small_mili").build());
        view.setMaxValue(480);
        view.setValue(240);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        int[] colours = {R.color.bg_mode_step, R.color.bg_mode_sleep, R.color.bg_mode_heartrate,
                R.color.bg_mode_weight, R.color.bg_mode_unbind};
        String[] texts = {"[240, Goal 480 steps]", "[4h 0min]", "[240]", "[240]", "[]"};
        int[] modes = {1, 0, 1, 2, 3, 4};
        for (int i = 0; i < modes.length; i++) {
            if (i > 0) {
                view.setMode(modes[i]);
            }
            final List<Object> drawn = new ArrayList<>();
            view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawColor(int color) {
                    drawn.add(0, color);
                }

                @Override
                public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                    drawn.add(paint.getColor() == Color.WHITE);
                }

                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    drawn.add(bitmap.getWidth() > 0);
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            int mode = modes[i];
            assertEquals(app.getColor(colours[mode]), drawn.get(0));
            // half the 120 lines are lit, none when unbound; then the centre image
            assertEquals(mode == 4 ? 0 : 60, Collections.frequency(drawn, true) - 1);
            assertEquals(texts[mode], drawn.subList(122, drawn.size()).toString());
        }
    }

    @Test
    public void aStatisticChartDraggedBackAWidthLoadsTheBarsItShows() {
        StatisticChartView chart = new StatisticChartView(RuntimeEnvironment.getApplication());
        final List<Integer> loaded = new ArrayList<>();
        ChartDataLoader loader = new ChartDataLoader() {
            @Override
            public void load(int index, boolean top, Receiver receiver) {
                loaded.add(index);
            }
        };
        loader.setLoadCallback(new ChartDataLoader.LoadCallback() {
            public boolean hasData(int index) { return index <= 0; }
            public ChartDataLoader.ItemData loadData(int index, boolean top) { return null; }
            public void onDataLoaded(ChartDataLoader.ItemData data, boolean needScroll) { }
            public void onToItem(int index) { }
        });
        chart.setDataLoader(loader);
        chart.setScrollable(true);
        chart.attach();
        chart.layout(0, 0, 700, 100);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 800, 50, 0));
        // seven bars back: the selected bar and the three on each side
        assertEquals(-7, chart.getSelected());
        for (int i = -10; i <= -4; i++) {
            assertTrue(loaded.contains(i));
        }
    }
}
