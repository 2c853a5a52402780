package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(NewProcessTestRunner.class)
public class SportItemSortActivityTest {
    private RecyclerView list;

    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, View row, float dy) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, row.getTop() + dy, 0));
    }

    /** Asserts what the running order holds now and that the watch got its visible items. */
    private void stored(String visible, String hidden) throws Exception {
        JSONObject orders = new JSONObject(UserSettings.get(RuntimeEnvironment.getApplication().getContentResolver(),
                "normezo.watch.companion.phone.everest.sport.order"));
        assertEquals(visible + "/" + hidden, orders.getString("running") + "/" + orders.getString("running.closed"));
        String sent = "[" + visible.replace(",", ", ") + "]";
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID, item -> sent.equals(
                Arrays.toString(((TransportDataItem) item).getData().getByteArray("ret"))), 5000));
    }

    @Test
    public void dragAndSwitchesOrderAndHideRunningItemsEachChangeStoredAndSentToTheWatch() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch 2");
        Transporter.get(RuntimeEnvironment.getApplication(), "com.normezo.watch.sport").connectTransportService();
        ServiceHost.startTransportService();
        Intent intent = new Intent().putExtra(SportItemSortActivity.KEY_DEVICE_MODEL, StandInWatch.MODEL)
                .putExtra(SportItemSortActivity.KEY_SUPPORT_HIDE, true);
        SportSortV2Activity sports = Robolectric.buildActivity(SportSortV2Activity.class, intent).setup().get();
        ListView sportList = (ListView) sports.findViewById(R.id.sport_list);
        assertEquals("Outdoor Running", sportList.getAdapter().getItem(0).toString());
        sportList.performItemClick(null, 0, 0);
        SportItemSortActivity screen = Robolectric.buildActivity(SportItemSortActivity.class,
                shadowOf(sports).getNextStartedActivity()).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        stored("1,2,5,3,4,12,10,11,7,13,8,9,6,23", "");

        // long press on Duration, drag it below Distance, let go
        View duration = row(1);
        touch(MotionEvent.ACTION_DOWN, duration, 5);
        duration.performLongClick();
        for (int i = 0; i < 2; i++) { // the first move only hands the gesture to the list
            touch(MotionEvent.ACTION_MOVE, duration, 5 + duration.getHeight() * 1.2f);
        }
        touch(MotionEvent.ACTION_UP, duration, 5 + duration.getHeight() * 1.2f);
        shadowOf(Looper.getMainLooper()).idle();
        stored("2,1,5,3,4,12,10,11,7,13,8,9,6,23", "");

        // hide heart rate; then show it again: it comes back last
        ((Switch) row(3).findViewById(R.id.item_switch)).setChecked(false);
        stored("2,1,3,4,12,10,11,7,13,8,9,6,23", "5");
        ((Switch) row(15).findViewById(R.id.item_switch)).setChecked(true);
        stored("2,1,3,4,12,10,11,7,13,8,9,6,23,5", "");
    }
}
