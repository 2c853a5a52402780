package com.normezo.watch.companion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseViewHolder;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch apps' stored order, and the widget list: each row's state, its switch's clicks and
 * drags that keep the first row below the header.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAppsAndWidgetsTest {

    @Test
    public void storesTheWatchAppsOrder() {
        WatchAppManager manager = WatchAppManager.getManager();
        manager.wipeAll();
        List<WatchApp> apps = new ArrayList<>();
        for (String title : new String[] {"Alarm", "Compass", "Music", "Timer"}) {
            apps.add(new WatchApp(apps.size(), "com.watch." + title, title, null));
        }
        assertTrue(manager.add(apps));
        manager.reSort(3, 1);
        manager.reSort(0, 2);
        List<String> order = new ArrayList<>();
        for (WatchApp app : new Select().from(WatchApp.class).orderBy("AppIndex").<WatchApp>execute()) {
            order.add(app.title);
        }
        assertEquals(Arrays.asList("Timer", "Compass", "Alarm", "Music"), order);
        assertTrue(manager.has("com.watch.Music", null));
        assertEquals("Compass", manager.get(1).title);
    }

    @Test
    public void showsEachWidgetsStateAndDragsRowsBelowTheHeader() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<WatchWidget> widgets = new ArrayList<>(Arrays.asList(
                new WatchWidget("p", "Weather", "Weather", R.drawable.ic_widget_weather),
                new WatchWidget("p", "Music", "Music", R.drawable.ic_widget_music)));
        widgets.get(1).setEnable(false);
        WatchWidgetAdapter adapter = new WatchWidgetAdapter();
        adapter.setNewData(widgets);
        adapter.setHeaderView(new TextView(activity));
        adapter.bindToRecyclerView(list);
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemChildClickListener((a, view, position) -> clicked.add(position));
        ItemDragCallback drag = new ItemDragCallback(adapter);
        new ItemTouchHelper(drag).attachToRecyclerView(list);
        adapter.enableDragItem(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        BaseViewHolder first = (BaseViewHolder) list.findViewHolderForAdapterPosition(1);
        BaseViewHolder second = (BaseViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Weather", ((TextView) first.getView(com.normezo.watch.companion.R.id.text)).getText().toString());
        assertTrue(((Switch) first.getView(R.id.enable_widget)).isChecked());
        assertFalse(((Switch) second.getView(R.id.enable_widget)).isChecked());
        second.getView(R.id.click_area).performClick();
        assertEquals(Arrays.asList(1), clicked);

        Canvas canvas = new Canvas();
        drag.onChildDraw(canvas, list, first, 0, -40, ItemTouchHelper.ACTION_STATE_DRAG, true);
        assertEquals(0f, first.itemView.getTranslationY(), 0);
        drag.onChildDraw(canvas, list, second, 0, -40, ItemTouchHelper.ACTION_STATE_DRAG, true);
        assertEquals(-40f, second.itemView.getTranslationY(), 0);
        WatchWidget music = widgets.get(1);
        assertTrue(drag.onMove(list, second, first));
        assertSame(music, widgets.get(0));
    }
}
