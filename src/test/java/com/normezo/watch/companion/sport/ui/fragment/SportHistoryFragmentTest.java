package com.normezo.watch.companion.sport.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.companion.sport.model.SportMonthlySummary;
import com.normezo.watch.companion.sport.ui.SportDetailActivity;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sport history list: records grouped by month under month heads, older pages, a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class SportHistoryFragmentTest {

    @Test
    public void groupsRecordsByMonthPagesInOlderOnesAndOpensARecordsDetail() throws Exception {
        long june = 1528632000L; // 2018-06-10 12:00 UTC
        long may = 1526385600L; // 2018-05-15 12:00 UTC
        for (int i = 0; i < 21; i++) {
            SportRecords.summary(june + i * 3600, 1, ",\"dis\":1000,\"calorie\":10,\"run_time\":300");
        }
        SportRecords.summary(may, 1, ",\"dis\":2500,\"calorie\":20,\"run_time\":600");
        SportRecords.detail(may, new SportDetail());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportHistoryFragment fragment = SportHistoryFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_running_history);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        SportRecords.await(() -> adapter.getData().size() == 21);
        SportMonthlySummary june2018 = (SportMonthlySummary) adapter.getItem(0);
        assertEquals(21, june2018.getCount());
        assertEquals(21000, june2018.getDistance());

        // scrolling to the end pages in the older record under its own month
        list.scrollToPosition(adapter.getItemCount() - 1);
        SportRecords.await(() -> adapter.getData().size() == 24);
        SportMonthlySummary may2018 = (SportMonthlySummary) adapter.getItem(22);
        assertEquals(1, may2018.getCount());
        list.scrollToPosition(adapter.getItemCount() - 1);
        SportRecords.await(() -> list.findViewHolderForAdapterPosition(24) != null);
        TextView month = (TextView) list.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.tv_monthOfYear);
        assertEquals("May 2018", month.getText().toString());

        list.findViewHolderForAdapterPosition(24).itemView.performClick();
        SportRecords.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(may, detail.getLongExtra("trackid", 0));
        assertTrue(SportRecords.SOURCE.equals(detail.getStringExtra("source")));
    }

    @Test
    public void aRefreshAfterTheLastRecordIsDeletedEmptiesTheList() throws Exception {
        long june = 1528632000L;
        SportRecords.summary(june, 1, ",\"dis\":1000,\"calorie\":10,\"run_time\":300");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportHistoryFragment fragment = SportHistoryFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) fragment.getView()
                .findViewById(R.id.rv_running_history)).getAdapter();
        SportRecords.await(() -> adapter.getData().size() == 2);

        SportSummaryManager.getManager().deleteRecord(june, SportRecords.SOURCE, 1);
        RxBus.get().post(new SportHistoryRefreshUIEvent());
        SportRecords.await(() -> adapter.getData().isEmpty());
    }
}
