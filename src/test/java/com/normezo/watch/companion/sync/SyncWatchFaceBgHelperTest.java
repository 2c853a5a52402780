package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(NewProcessTestRunner.class)
public class SyncWatchFaceBgHelperTest {
    private static final String FILE_CHANNEL = "c37721af-c98f-49d9-af33-329bb84e17f2";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theBackgroundGoesToTheBoundWatchOrTheSyncEndsUnfinishedOrTimedOut() throws Exception {
        SyncWatchFaceBgHelper helper = SyncWatchFaceBgHelper.getHelper();
        File bg = new File(context.getCacheDir(), "bg.png");
        Files.write(bg.toPath(), new byte[]{1, 2, 3});
        helper.setFilePath(bg.getPath());
        helper.startFileTransporter(context);
        // no bound watch: nothing is sent
        assertFalse(helper.syncWFBgToWatch(context, 1).finish);

        DeviceManager.getManager(context).save(new Gson().fromJson("{\"address\":\"66:55:44:33:22:11\",\"active\":true}", Device.class));
        StandInWatch watch = StandInWatch.get();
        Future<SyncResult> sync = Executors.newSingleThreadExecutor().submit(() -> helper.syncWFBgToWatch(context, 5));
        assertEquals("bg.png", ((FileInfo) watch.awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 5000)).name);
        watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
        assertTrue(sync.get().success);
        assertArrayEquals(new byte[]{1, 2, 3}, watch.file("bg.png"));

        // the watch does not answer the next offer
        SyncResult timedOut = helper.syncWFBgToWatch(context, 1);
        assertTrue(timedOut.finish);
        assertFalse(timedOut.success);
        assertEquals(2, timedOut.failCode);
    }

    @Test
    public void aSyncBeforeTheFileLinkWasStartedStillSendsTheBackground() throws Exception {
        SyncWatchFaceBgHelper helper = SyncWatchFaceBgHelper.getHelper();
        File bg = new File(context.getCacheDir(), "bg.png");
        Files.write(bg.toPath(), new byte[]{4, 5});
        helper.setFilePath(bg.getPath());
        DeviceManager.getManager(context).save(new Gson().fromJson("{\"address\":\"66:55:44:33:22:11\",\"active\":true}", Device.class));
        StandInWatch watch = StandInWatch.get();
        Future<SyncResult> sync = Executors.newSingleThreadExecutor().submit(() -> helper.syncWFBgToWatch(context, 5));
        watch.awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 5000);
        watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
        assertTrue(sync.get().success);
        assertArrayEquals(new byte[]{4, 5}, watch.file("bg.png"));
    }
}
