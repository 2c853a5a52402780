package com.normezo.watch.companion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlingBehaviorTest {

    @Test
    public void aFlingOfTheListCollapsesTheAppBarAndOneBackToTheTopOpensIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout root = new CoordinatorLayout(activity);
        AppBarLayout bar = new AppBarLayout(activity);
        AppBarLayout.LayoutParams header = new AppBarLayout.LayoutParams(-1, 300);
        header.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        bar.addView(new View(activity), header);
        CoordinatorLayout.LayoutParams barParams = new CoordinatorLayout.LayoutParams(-1, -2);
        FlingBehavior behavior = new FlingBehavior();
        barParams.setBehavior(behavior);
        root.addView(bar, barParams);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        CoordinatorLayout.LayoutParams listParams = new CoordinatorLayout.LayoutParams(-1, -1);
        listParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(list, listParams);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        list.fling(0, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-300, behavior.getTopAndBottomOffset());
        assertTrue(list.computeVerticalScrollOffset() > 0);

        list.fling(0, -20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, list.computeVerticalScrollOffset());
        assertEquals(0, behavior.getTopAndBottomOffset());
    }
}
