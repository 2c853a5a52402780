package com.normezo.watch.companion.sport.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.util.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sport history tabs: the empty view without records, then "all" and one tab per sport type with records. */
@RunWith(RobolectricTestRunner.class)
public class SportHistoryTabFragmentTest {

    @Test
    public void showsTheEmptyViewThenAnAllTabAndOnePerSportTypeWithRecords() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportHistoryTabFragment fragment = new SportHistoryTabFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        SportRecords.await(() -> root.findViewById(R.id.sport_history_empty_view) != null);
        assertEquals(View.GONE, root.findViewById(R.id.sport_history_data_view).getVisibility());

        SportRecords.summary(1500000000L, 9, ",\"dis\":20000,\"run_time\":3600");
        SportRecords.summary(1500100000L, 1, ",\"dis\":5000,\"run_time\":1500");
        RxBus.get().post(new SportHistoryUpdatedEvent());
        final TabLayout tabs = (TabLayout) root.findViewById(R.id.tl_running_history);
        SportRecords.await(() -> tabs.getTabCount() == 3);
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Outdoor Running", tabs.getTabAt(1).getText());
        assertEquals("Outdoor Cycling", tabs.getTabAt(2).getText());
        assertEquals(View.GONE, root.findViewById(R.id.sport_history_empty_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.sport_history_data_view).getVisibility());
    }
}
