package com.normezo.watch.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.ota.server.StandInOtaServer;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The OTA code fetches the product list from the update URL setting and the watch model's firmware
 * from the replacement server, and checks the firmware against its md5.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaDownloadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<Integer> mResults = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 400) {
                mResults.add(msg.what);
            }
        }
    };
    private final byte[] mFirmware = new byte[50000];
    private StandInOtaServer mServer;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < mFirmware.length; i++) {
            mFirmware[i] = (byte) (i * 7);
        }
        mServer = StandInOtaServer.start();
        mServer.putFirmware("A1602", "other.zip", new byte[10]);
        mServer.putFirmware(StandInWatch.MODEL, "update.zip", mFirmware);
        UpdateUtils.putUrlInfo(mContext, mServer.listUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private BeanDownload download(String md5) throws Exception {
        HttpURLConnection list = NetworkTool.openUrl(mContext, UpdateUtils.getStringFromSP(mContext, UpdateUtils.CONFIG_URL));
        assertEquals(200, NetworkTool.connect(list));
        BeanDownload download = new BeanDownload();
        for (ProductInfo product : ProductInfoHelper.getInstance().getProductList(list.getInputStream())) {
            if (StandInWatch.MODEL.equals(product.model)) {
                download.url = product.url;
            }
        }
        NetworkTool.disconnect(list);
        download.name = new File(mContext.getCacheDir(), "update.zip").getPath();
        download.md5 = md5;
        return download;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void downloadsTheWatchModelsFirmwareAndChecksIt() throws Exception {
        BeanDownload download = download(md5(mFirmware));
        new DownloadThread(mContext, download, mHandler).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BeanDownload.STATE_COMPLETED, download.state);
        assertArrayEquals(mFirmware, Files.readAllBytes(new File(download.name).toPath()));
        assertEquals(200, (int) mResults.get(0));
    }

    @Test
    public void resumesFromTheLoadedSizeAndDropsAFileWithTheWrongMd5() throws Exception {
        BeanDownload download = download(md5(mFirmware));
        Files.write(new File(download.name).toPath(), java.util.Arrays.copyOf(mFirmware, 20000));
        download.size = mFirmware.length;
        download.loadedSize = 20000;
        new DownloadThread(mContext, download, mHandler).run();
        assertEquals(BeanDownload.STATE_COMPLETED, download.state);
        assertArrayEquals(mFirmware, Files.readAllBytes(new File(download.name).toPath()));

        BeanDownload wrong = download("0123456789abcdef0123456789abcdef");
        new DownloadThread(mContext, wrong, mHandler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BeanDownload.STATE_DOWNLOAD_FAIL, wrong.state);
        assertFalse(new File(wrong.name).exists());
        assertEquals(300, (int) mResults.get(1));
    }

    @Test
    public void aProductUrlWithAnEscapedAmpersandIsReadWhole() {
        List<ProductInfo> products = ProductInfoHelper.getInstance().getProductList("<products><product>"
                + "<model>A1609</model><url>http://ota.example/fw?model=A1609&amp;v=2</url></product></products>");
        assertEquals("http://ota.example/fw?model=A1609&v=2", products.get(0).url);
    }
}
