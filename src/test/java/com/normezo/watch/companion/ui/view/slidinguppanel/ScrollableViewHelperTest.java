package com.normezo.watch.companion.ui.view.slidinguppanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.normezo.watch.companion.health.adapter.HeartRateProgressAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollableViewHelperTest {

    @Test
    public void listScrollLeftCountsTheRowsAboveOrBelowTheShownOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // seven 40px rows in 200px
        list.setAdapter(new HeartRateProgressAdapter(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 200));
        shadowOf(Looper.getMainLooper()).idle();
        ScrollableViewHelper helper = new ScrollableViewHelper();
        assertEquals(0, helper.getScrollableViewScrollPosition(list, true));
        assertEquals(80, helper.getScrollableViewScrollPosition(list, false));

        list.scrollBy(0, 80);
        assertEquals(80, helper.getScrollableViewScrollPosition(list, true));
        assertEquals(0, helper.getScrollableViewScrollPosition(list, false));
    }
}
