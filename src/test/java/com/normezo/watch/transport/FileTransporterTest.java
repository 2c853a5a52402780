package com.normezo.watch.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class FileTransporterTest {
    private static final String FILE_CHANNEL = "c37721af-c98f-49d9-af33-329bb84e17f2";

    @Test
    public void aFileGoesToTheWatchOnceItConfirmsAndOneFromTheWatchIsTakenAtOnce() throws Exception {
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "agps.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final LinkedBlockingQueue<DataTransactor.DataTransactResult> results = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<File> arrived = new LinkedBlockingQueue<>();
        FileTransporter transporter = FileTransporter.getTransporter(RuntimeEnvironment.getApplication());
        transporter.addFileListener(new FileTransporter.FileListener() {
            @Override
            public void onFileArrived(File file) {
                arrived.add(file);
            }

            @Override
            public void onSendResult(DataTransactor.DataTransactResult result) {
                results.add(result);
            }

            @Override
            public void onSendFileProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onReceiveFileProgress(int percent) {
            }
        });
        transporter.start();
        transporter.send(file);

        StandInWatch watch = StandInWatch.get();
        FileInfo offer = (FileInfo) watch.awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 5000);
        assertEquals("agps.zip", offer.name);
        assertEquals(40000, offer.length);
        assertTrue(progress.isEmpty());
        watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);

        DataTransactor.DataTransactResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(0, result.getResultCode());
        assertEquals(file, result.getTransferedObject());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1 && progress.get(0) < 100);
        assertArrayEquals(content, watch.file("agps.zip"));

        watch.send(FILE_CHANNEL, new FileInfo("face.png", 3, 3, 0));
        watch.awaitReceived(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE::equals, 5000);
        watch.sendFile(FILE_CHANNEL, "face.png", new byte[]{1, 2, 3});
        File face = arrived.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(face.toPath()));
    }
}
