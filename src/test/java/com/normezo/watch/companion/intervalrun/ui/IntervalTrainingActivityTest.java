package com.normezo.watch.companion.intervalrun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(NewProcessTestRunner.class)
public class IntervalTrainingActivityTest {
    private static final String KEY = "normezo.watch.sport.intervalrun";

    private static String training(String title) {
        return "{\"title\":\"" + title + "\",\"groupList\":[{\"groupId\":1,\"itemInfoList\":[{\"groupId\":1,"
                + "\"lengthType\":1,\"lengthValue\":600,\"reminderType\":5}]}]}";
    }

    /** Asserts the titles stored in the setting and that the watch got that same list. */
    private static void stored(String titles) throws Exception {
        String json = UserSettings.get(RuntimeEnvironment.getApplication().getContentResolver(), KEY);
        JSONArray list = new JSONArray(json);
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            got.append(i > 0 ? "," : "").append(list.getJSONObject(i).getString("title"));
        }
        assertEquals(titles, got.toString());
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID, item -> {
            try {
                return json.equals(new JSONObject(((TransportDataItem) item).getData().getString("UserSettings"))
                        .getString(KEY));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    private static String title(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(com.normezo.watch.companion.R.id.title)).getText().toString();
    }

    @Test
    public void trainingsAreListedAddedEditedDeletedStoredAndPushedToTheWatch() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch 2");
        Transporter.get(RuntimeEnvironment.getApplication(), "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
        UserSettings.put(RuntimeEnvironment.getApplication().getContentResolver(), KEY,
                "[" + training("Hills") + "," + training("Track") + "]");
        IntervalTrainingActivity screen = Robolectric.buildActivity(IntervalTrainingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals("Hills/Track", title(list, 0) + "/" + title(list, 1));

        // adding opens the editor for a new training
        screen.findViewById(com.normezo.watch.companion.R.id.add).performClick();
        assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("index"));

        // edit the second one's title and save: stored, sent, and the list shows it
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root_view).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        EditTrainingActivity editor = Robolectric.buildActivity(EditTrainingActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Track 2");
        editor.findViewById(R.id.save_text).performClick();
        stored("Hills,Track 2");
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Track 2", title(list, 1));

        // delete the first one once confirmed
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_icon).performClick();
        screen.getFragmentManager().executePendingTransactions();
        ((AlertDialogFragment) screen.getFragmentManager().findFragmentByTag("delete_confirm_dialog")).getView()
                .findViewById(com.normezo.watch.companion.R.id.dialog_btn_confirm).performClick();
        stored("Track 2");
        assertEquals(1, list.getAdapter().getItemCount());

        StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID).clear();
        screen.findViewById(R.id.sync).performClick();
        stored("Track 2");
    }

    @Test
    public void twoRepeatsDisbandedInTurnLeaveGroupsWithTheirOwnIds() throws Exception {
        BoundDevices.fresh();
        BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch 2");
        String item = "{\"lengthType\":1,\"lengthValue\":600,\"reminderType\":5}";
        String repeat = "\"repeatCount\":2,\"itemInfoList\":[" + item + "," + item + "]}";
        UserSettings.put(RuntimeEnvironment.getApplication().getContentResolver(), KEY, "[{\"title\":\"Hills\",\"groupList\":["
                + "{\"groupId\":1," + repeat + ",{\"groupId\":2," + repeat + ",{\"groupId\":3,\"itemInfoList\":[" + item + "]}]}]");
        EditTrainingActivity editor = Robolectric.buildActivity(EditTrainingActivity.class,
                new Intent().putExtra("index", 0)).setup().get();
        RecyclerView groups = (RecyclerView) editor.findViewById(R.id.recycler_view);
        editor.findViewById(R.id.repeat).performClick();
        for (int position : new int[]{0, 2}) {
            shadowOf(Looper.getMainLooper()).idle();
            groups.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.disband_repeat).performClick();
        }
        editor.findViewById(R.id.save_text).performClick();
        editor.findViewById(R.id.save_text).performClick();
        JSONArray saved = new JSONArray(UserSettings.get(RuntimeEnvironment.getApplication().getContentResolver(), KEY))
                .getJSONObject(0).getJSONArray("groupList");
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < saved.length(); i++) {
            ids.add(saved.getJSONObject(i).getLong("groupId"));
        }
        assertEquals(5, ids.size());
    }
}
