package com.normezo.watch.companion.firstbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VO2maxFragmentTest {
    private static final String TODAY = DateDay.from(System.currentTimeMillis()).str();

    private static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void showsTheLatestVo2maxWithTheLevelOfTheUsersAgeAndGenderAndChartsIt() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Box.putUserInfo("{\"gender\":1,\"birthday\":{\"year\":" + (year - 31) + ",\"month\":5}}");
        VO2maxDataItem item = new Gson().fromJson("{\"date\":\"" + TODAY + "\",\"vo2maxRun\":44.6}", VO2maxDataItem.class);
        VO2maxManager.getManager().save(item);

        View root = show(new VO2maxFragment());
        VO2maxView latest = (VO2maxView) root.findViewById(R.id.view_run_vo2max);
        // a man of 31 with 45: "Average" (41 to 45)
        await(() -> "Average".equals(((TextView) latest.getChildAt(2)).getText().toString()));
        assertEquals("45", ((TextView) latest.getChildAt(1)).getText().toString());
        await(() -> "45".equals(text(root, R.id.status_value)));
        assertEquals("Average", text(root, R.id.status_info));
    }

    @Test
    public void aScreenLeftBeforeItsLevelIsFoundStaysQuiet() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Box.putUserInfo("{\"gender\":1,\"birthday\":{\"year\":" + (year - 31) + ",\"month\":5}}");
        VO2maxManager.getManager().save(new Gson().fromJson("{\"date\":\"" + TODAY + "\",\"vo2maxRun\":44.6}", VO2maxDataItem.class));

        VO2maxFragment fragment = new VO2maxFragment();
        show(fragment);
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void sportLoadViewChartsTheDailyLoadWithTheWeeksAdvice() throws Exception {
        SportLoadManager.getManager().save(new Gson().fromJson("{\"date\":\"" + TODAY + "\",\"dailyTL\":" + 150 * 65536
                + ",\"weeklyTLSum\":" + 700 * 65536 + ",\"weeklyTLSumOptimalMin\":" + 300 * 65536
                + ",\"weeklyTLSumOptimalMax\":" + 600 * 65536 + ",\"weeklyTLSumOverreaching\":" + 900 * 65536 + "}",
                SportLoadDataItem.class));

        View root = show(new SportLoadFragment());
        await(() -> "150".equals(text(root, R.id.status_value)));
        assertEquals("High load: take it easier", text(root, R.id.status_info));
        assertEquals("700", text(root, R.id.tv_sports_load_value));
        assertEquals("High load: take it easier", text(root, R.id.tv_sports_load_level));
    }
}
