package com.normezo.watch.companion.sport.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.companion.sport.ui.SportDetailActivityTest;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The split page's tabs and rows for an interval run and for a skiing record. */
@RunWith(RobolectricTestRunner.class)
public class SportDetailSegmentFragmentTest {

    /** index, cost time, distance, geohash, -, offset time, -, -, -, pace, max pace, -, ..., type */
    private static String lap(int index, int cost, int distance, int offset, String pace, String maxPace, int type) {
        return index + "," + cost + "," + distance + ",wx4g0,0," + offset + ",0,0,0," + pace + "," + maxPace
                + ",0,0,0,0,0,0,0," + type;
    }

    private View root;

    private String show(long track, int type, String mode, String laps) throws Exception {
        SportRecords.summary(track, type, ",\"dis\":2000,\"run_time\":600" + mode);
        SportDetail detail = new SportDetail();
        detail.setLap(laps);
        SportRecords.detail(track, detail);
        Bundle bundle = new Bundle();
        bundle.putLong("trackid", track);
        bundle.putInt("sport_type", type);
        bundle.putString("source", SportRecords.SOURCE);
        final SportDetailSegmentFragment fragment = new SportDetailSegmentFragment();
        fragment.setArguments(bundle);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        SportRecords.await(() -> fragment.getView().findViewById(R.id.recycler_view) != null);
        TabLayout tabs = (TabLayout) root.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('/');
        }
        return titles + SportDetailActivityTest.texts(root.findViewById(R.id.recycler_view));
    }

    @Test
    public void intervalAndSkiingRecordsShowTheirOwnSplits() throws Exception {
        // an interval run: the intervals alone, with their running distance, pace and time
        assertEquals("Intervals/No.|Distance|Pace|Time|2|1.00|05'00\"|00:05:00|3|2.00|04'50\"|00:09:50|",
                show(1528632000L, 1, ",\"sport_mode\":1", lap(1, 300, 1000, 300, "0.3", "0.25", 2) + ";"
                        + lap(2, 290, 1000, 590, "0.29", "0.25", 2)));
        // skiing: the runs (top speed, time, change) and the manual laps; the fastest run fills its bar
        assertEquals("Runs/Manual laps/No.|Time|Speed|Change|2|02:00|36.00||3|06:40|45.00|00:20|",
                show(1528642000L, 11, "", lap(1, 120, 800, 120, "0.15", "0.1", 3) + ";"
                        + lap(2, 100, 800, 400, "0.125", "0.08", 3) + ";" + lap(0, 600, 2000, 600, "0.3", "0.1", 0)));
        RecyclerView runs = (RecyclerView) root.findViewById(R.id.recycler_view);
        assertEquals(80, ((ProgressBar) runs.getChildAt(1).findViewById(R.id.speed_progress)).getProgress());
        assertEquals(100, ((ProgressBar) runs.getChildAt(2).findViewById(R.id.speed_progress)).getProgress());
    }
}
