package com.normezo.watch.companion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.event.WidgetResortEvent;
import com.normezo.watch.companion.ui.activity.WidgetSettingActivity;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The watch's widgets screen: a switch turned off (after asking) and a drag, each stored and sent. */
@RunWith(NewProcessTestRunner.class)
public class WidgetFragmentTest {
    private static final String MODEL = "A1602";
    private RecyclerView list;

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, View row, float dy) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, row.getTop() + dy, 0));
    }

    /** The widgets as stored now went to the watch, once the edits settled. */
    private void sent() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String json = WatchWidgetNewManager.get().getSyncWidgetToWatchJsonStr(RuntimeEnvironment.getApplication(), MODEL)
                .replaceAll("\\\\", "");
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID, item ->
                json.equals(((TransportDataItem) item).getData().getString("json_str")), 5000));
    }

    @Test
    public void aWidgetTurnedOffAndOneDraggedAreStoredAndSentToTheWatch() throws Exception {
        BoundDevices.fresh().setConnected(StandInWatch.ADDRESS, true);
        BoundDevices.bind(StandInWatch.ADDRESS, true, MODEL, "Amazfit Sports Watch");
        ServiceHost.startTransportService();
        Activity screen = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.widget_rv);
        List<WatchWidget> before = WatchWidgetNewManager.get().getWidgets(screen, MODEL);

        row(1).findViewById(R.id.click_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag("")).getDialog()
                .findViewById(R.id.dialog_btn_confirm).performClick();
        assertFalse(((Switch) row(1).findViewById(R.id.enable_widget)).isChecked());
        assertFalse(WatchWidgetNewManager.get().getWidgets(screen, MODEL).get(0).enable);
        sent();

        // long press on the first widget, drag it below the second, let go
        View first = row(1);
        touch(MotionEvent.ACTION_DOWN, first, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) { // the first move only hands the gesture to the list
            touch(MotionEvent.ACTION_MOVE, first, 5 + first.getHeight() * 1.2f);
        }
        touch(MotionEvent.ACTION_UP, first, 5 + first.getHeight() * 1.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<WatchWidget> after = WatchWidgetNewManager.get().getWidgets(screen, MODEL);
        assertEquals(before.get(1).widgetClass, after.get(0).widgetClass);
        assertEquals(before.get(0).widgetClass, after.get(1).widgetClass);
        sent();
    }

    @Test
    public void aDragAfterTheWidgetsWereResortedIsStored() throws Exception {
        BoundDevices.fresh().setConnected(StandInWatch.ADDRESS, true);
        BoundDevices.bind(StandInWatch.ADDRESS, true, MODEL, "Amazfit Sports Watch");
        ServiceHost.startTransportService();
        Activity screen = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.widget_rv);
        List<WatchWidget> before = WatchWidgetNewManager.get().getWidgets(screen, MODEL);
        RxBus.get().post(new WidgetResortEvent());

        View first = row(1);
        touch(MotionEvent.ACTION_DOWN, first, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_MOVE, first, 5 + first.getHeight() * 1.2f);
        }
        touch(MotionEvent.ACTION_UP, first, 5 + first.getHeight() * 1.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<WatchWidget> after = WatchWidgetNewManager.get().getWidgets(screen, MODEL);
        assertEquals(before.get(1).widgetClass, after.get(0).widgetClass);
        assertEquals(before.get(0).widgetClass, after.get(1).widgetClass);
    }
}
