package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.usersettings.SettingsEntry;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(NewProcessTestRunner.class)
public class SyncUserSettingsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsFromTheWatchAreStoredPostedMarkedSyncedAndTheWatchIsTold() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        ServiceHost.startTransportService();
        // the user changes a setting on the watch: it sends the changed settings
        DataBundle changed = new DataBundle();
        changed.putString("UserSettings", "{\"normezo.watch.unit\":\"1\"}");
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem("com.normezo.watch.companion",
                "com.normezo.watch.companion.transport.SyncUserSettings", changed));

        // other settings may reach the watch first, as it connects
        TransportDataItem told = (TransportDataItem) StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> item instanceof TransportDataItem && "com.normezo.watch.companion.transport.SyncUserSettingsFinish"
                        .equals(((TransportDataItem) item).getAction()), 5000);
        assertArrayEquals(new String[]{"normezo.watch.unit"}, told.getData().getStringArray("Keys"));
        assertEquals("{normezo.watch.unit=1}", cloud.cloud.settingsOf(cloud.uid).toString());
        assertEquals("1", UserSettings.get(context.getContentResolver(), "normezo.watch.unit"));
        try (Cursor synced = context.getContentResolver().query(SettingsEntry.CONTENT_URI, new String[]{"key"},
                "cloud_sync_state=1", null, null)) {
            assertEquals(1, synced.getCount());
        }
        // empty or unreadable settings count as synced, with nothing posted
        assertTrue(SyncUserSettingsHelper.getHelper(context).syncToCloud("not json"));
        cloud.stop();
    }
}
