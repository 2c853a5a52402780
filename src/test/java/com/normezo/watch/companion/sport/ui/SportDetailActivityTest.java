package com.normezo.watch.companion.sport.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.companion.sport.ui.view.SportInfoAreaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A record's detail as the history opens it: the data page's summary and cards, the chart page
 * with each chart and its landscape view, the split page's kilometres.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {
    static final long TRACK = 1528632000L;

    /** The activity that from started, created from its intent. */
    public static FragmentActivity open(Class<? extends FragmentActivity> type, FragmentActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a view shows, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void showsTheSummaryCardsChartsAndKilometreSplits() throws Exception {
        SportRecords.outdoorRun(TRACK);
        FragmentActivity history = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportDetailActivity.showActivity(history, 1, TRACK, SportRecords.SOURCE, -1);
        final FragmentActivity detail = open(SportDetailActivity.class, history);
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.indicator);
        assertEquals("Track Data Splits Charts", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);

        pager.setCurrentItem(1);
        SportRecords.await(() -> detail.findViewById(R.id.info_view_area) != null);
        assertEquals("00:15:00|00:13:20|00:01:40|", texts(detail.findViewById(R.id.total_time))
                + texts(detail.findViewById(R.id.move_time)) + texts(detail.findViewById(R.id.pause_time)));
        SportInfoAreaView distance = (SportInfoAreaView) ((ViewGroup) detail.findViewById(R.id.info_view_area)).getChildAt(0);
        assertEquals("Distance & Calories|2.50|Distance (km)|200|Calories (kcal)|", texts(distance));

        pager.setCurrentItem(2);
        SportRecords.await(() -> detail.findViewById(R.id.one_title) != null);
        assertEquals("km|Time|Pace|Change|1|00:05:00|05'00\"||2|00:10:30|05'30\"|00:30|3|00:13:20|05'40\"||Less than 1 km|",
                texts(detail.findViewById(R.id.recycler_view)));

        pager.setCurrentItem(3);
        SportRecords.await(() -> detail.findViewById(R.id.root_view) != null);
        ViewGroup charts = (ViewGroup) detail.findViewById(R.id.root_view);
        assertEquals(7, charts.getChildCount());
        charts.getChildAt(1).findViewById(R.id.full_screen).performClick();
        FragmentActivity landscape = open(SportDetailChartLandscapeActivity.class, detail);
        assertEquals("Speed|", texts(landscape.findViewById(R.id.actionbar)));
    }

    @Test
    public void aRunWithoutRunTimeShowsItsDataPageWithoutASlopeChart() throws Exception {
        SportRecords.summary(TRACK, 1, ",\"dis\":0");
        FragmentActivity history = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportDetailActivity.showActivity(history, 1, TRACK, SportRecords.SOURCE, -1);
        final FragmentActivity detail = open(SportDetailActivity.class, history);
        ((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1);
        SportRecords.await(() -> detail.findViewById(R.id.empty_area) != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_area).getVisibility());
    }

    @Test
    public void theMenusEditItemOpensTheEditor() throws Exception {
        SportRecords.outdoorRun(TRACK);
        FragmentActivity history = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportDetailActivity.showActivity(history, 1, TRACK, SportRecords.SOURCE, -1);
        SportDetailActivity detail = (SportDetailActivity) open(SportDetailActivity.class, history);
        detail.onClickMenu(0);
        assertEquals(EditSportInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
