package com.ximalaya.ting.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HlsDownloadThreadTest {
    private final StandInAudioServer server = StandInAudioServer.start();

    public HlsDownloadThreadTest() throws Exception {
        // mobile: connected within 3 s and 20 KB/s pass; Wi-Fi: 3 s and any speed
        CdnUtil.setCdnConfigModel(new CdnConfigModel(0, 3, 20, 3, 0));
    }

    @After
    public void stop() {
        server.stop();
        CdnUtil.setCdnConfigModel(null);
    }

    private List<CdnCollectDataForPlay> reportsAfter(int before) {
        List<CdnCollectDataForPlay> all = CdnUtil.getStatRecords();
        return all.subList(before, all.size());
    }

    @Test
    public void downloadsASegmentIntoItsFileAndBuffer() throws Exception {
        byte[] segment = new byte[5000];
        segment[4999] = 7;
        server.putFile("/hls/1.ts", segment);
        String url = server.url() + "hls/1.ts";
        BufferItem buffer = new BufferItem();

        assertEquals(5000, new HlsDownloadThread(url, buffer).download());
        assertArrayEquals(segment, buffer.getBuffer());
        assertArrayEquals(segment, Files.readAllBytes(Paths.get(PlayerUtil.getHlsFilePath(url))));
    }

    @Test
    public void failedAttemptsAreReportedWithTheirCause() throws Exception {
        int before = CdnUtil.getStatRecords().size();
        assertEquals(-1, new HlsDownloadThread(server.url() + "hls/none.ts", new BufferItem()).download());
        List<CdnCollectDataForPlay> reports = reportsAfter(before);
        assertEquals(3, reports.size());
        assertEquals("cdn_download_too_slow", reports.get(0).getErrorType());
        assertEquals("download_speed=0.0KB/s, download_speed_threshold=20KB/s", reports.get(0).getExceptionReason());
        assertEquals("404 failed", reports.get(0).getStatusCode() + " " + reports.get(0).getDownloadResult());

        // on Wi-Fi a quick answer is within its limits, whatever it says
        CdnUtil.setCdnConfigModel(new CdnConfigModel(1, 3, 20, 3, 0));
        before = CdnUtil.getStatRecords().size();
        assertEquals(-1, new HlsDownloadThread(server.url() + "hls/none.ts", null).download());
        assertEquals(0, reportsAfter(before).size());

        String url = server.url() + "hls/1.ts";
        server.stop();
        assertEquals(-1, new HlsDownloadThread(url, null).download());
        reports = reportsAfter(before);
        assertEquals(3, reports.size());
        assertEquals("cdn_io_exception failed 0", reports.get(2).getErrorType() + " "
                + reports.get(2).getDownloadResult() + " " + reports.get(2).getDownloaded());
    }
}
