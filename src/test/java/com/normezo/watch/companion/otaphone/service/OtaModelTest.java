package com.normezo.watch.companion.otaphone.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.normezo.watch.ota.UpdateUtils;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone side of the OTA transfer: OtaModel's channel to the (stand-in) watch, started with the
 * app, offers the update file, sends it once the watch confirms and follows the watch's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaModelTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final StandInWatch mWatch = StandInWatch.get();
    private final List<String> mHeard = new ArrayList<>();
    private final OtaModel.Callback mCallback = new OtaModel.Callback() {
        public void onChannelAvailable(boolean available) { mHeard.add("channel " + available); }
        public void onSendFileProgress(int progress) { mHeard.add("progress " + progress); }
        public void onConfirmForReceiveFile() { mHeard.add("confirmed"); }
        public void onCancelForReceiveFile() { mHeard.add("cancelled"); }
        public void OnSendfileFinished(boolean isFinish) { mHeard.add("finished " + isFinish); }
        public void onTransferInterrupt(int value) { mHeard.add("interrupted " + value); }
        public void onWatchRecovery(int progress) { mHeard.add("recovery"); }
        public void onCancelByWatch() { mHeard.add("cancelled by watch"); }
    };

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's OtaModel as the app's start makes it (an earlier test's app may have made one). */
    private OtaModel startedModel() throws Exception {
        OtaModel.getInstance(mContext).stopTransaction();
        Field instance = OtaModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OtaModel model = OtaModel.getInstance(mContext);
        model.registCallback(mCallback);
        mWatch.connect();
        model.startTransaction();
        await(() -> mHeard.contains("channel true"));
        return model;
    }

    @Test
    public void theStoredUpdateListAddressStays() {
        UpdateUtils.putUrlInfo(mContext, "http://localhost:8080/update_products_list.xml");
        OtaModel.getInstance(mContext);
        assertEquals("http://localhost:8080/update_products_list.xml", UpdateUtils.getStringFromSP(mContext, UpdateUtils.CONFIG_URL));
    }

    @Test
    public void sendsTheUpdateFileTheWatchConfirms() throws Exception {
        OtaModel model = startedModel();
        assertEquals(StandInWatch.MODEL, UpdateUtils.getStringFromSP(mContext, UpdateUtils.CONFIG_WATCH_MODEL));
        byte[] content = new byte[40000];
        content[39999] = 9;
        File update = new File(mContext.getCacheDir(), "ota-update.zip");
        Files.write(update.toPath(), content);

        model.transferUpdateFiletoWatch(update.getPath(), 0);
        FileInfo offer = (FileInfo) mWatch.awaitReceived(UpdateUtils.UUID_OTAFILE,
                o -> o instanceof FileInfo && "ota-update.zip".equals(((FileInfo) o).name), 5000);
        assertEquals(40000, offer.length);
        mWatch.send(UpdateUtils.UUID_OTAFILE, FileTransactionModel.CONFIRM_RECEIVE_FILE);
        await(() -> mHeard.contains("progress 100"));
        assertTrue(mHeard.contains("confirmed"));
        assertArrayEquals(content, mWatch.file("ota-update.zip"));

        mWatch.send(UpdateUtils.UUID_OTAFILE, "sendResult#success");
        await(() -> mHeard.contains("finished true"));
        assertEquals(UpdateUtils.STATE_FILE_TRANSED_SUCCESS, UpdateUtils.getUpdateState(mContext));
    }

    @Test
    public void followsTheWatchsAnswers() throws Exception {
        OtaModel model = startedModel();
        model.sendCmd2watch("rom_upgrade_auto");
        assertTrue(mWatch.awaitReceived(UpdateUtils.UUID_OTAFILE, "rom_upgrade_auto"::equals, 5000) != null);

        mWatch.send(UpdateUtils.UUID_OTAFILE, "sendResult#failed");
        await(() -> mHeard.contains("finished false"));
        assertEquals(UpdateUtils.STATE_FILE_TRANSED_ERROR, UpdateUtils.getUpdateState(mContext));
        mWatch.send(UpdateUtils.UUID_OTAFILE, "recoverying");
        await(() -> mHeard.contains("recovery"));
        assertEquals(UpdateUtils.STATE_RECOVERING, UpdateUtils.getUpdateState(mContext));
        mWatch.send(UpdateUtils.UUID_OTAFILE, "updateCancel");
        await(() -> mHeard.contains("cancelled by watch"));
        assertEquals(UpdateUtils.STATE_DEFAULT, UpdateUtils.getUpdateState(mContext));
    }
}
