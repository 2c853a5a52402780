package com.normezo.watch.companion.cloud.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.cloud.SignedInCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AGPS download and the app upgrade check against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    @Test
    public void downloadsTheNewestAgpsFileOfTheLastWeek() throws Exception {
        long now = System.currentTimeMillis();
        mCloud.cloud.putAgpsFile("AGPSZIP", "old.zip", new byte[]{1}, now - 3 * 86400000L);
        mCloud.cloud.putAgpsFile("AGPSZIP", "new.zip", new byte[]{2, 3}, now - 3600000L);
        mCloud.cloud.putAgpsFile("EPHZIP", "stale.zip", new byte[]{4}, now - 8 * 86400000L);

        assertArrayEquals(new byte[]{2, 3}, mCloud.call(() -> AGpsDataAPI.getData(mContext, "AGPSZIP")));
        // the only EPHZIP file is older than the 7 days asked for
        assertNull(mCloud.call(() -> AGpsDataAPI.getData(mContext, "EPHZIP")));
    }

    @Test
    public void readsTheNewestVersionOfTheAppsChannel() throws Exception {
        mCloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"appChannel\":\"normezo\",\"versionCode\":5}");
        mCloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"appChannel\":\"normezo\",\"versionCode\":7,"
                + "\"versionName\":\"1.7\",\"forceUpgrade\":1,\"channelUrl\":\"https://dl.example/app.apk\"}");
        mCloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"appChannel\":\"other\",\"versionCode\":9}");

        AppUpgradeAPI.AppUpgradeResult result = mCloud.call(() -> AppUpgradeAPI.getAppUpgrade(mContext));
        assertTrue(result.success);
        assertEquals(7, result.upgradeInfo.getVersionCode());
        assertEquals("1.7", result.upgradeInfo.getVersionName());
        assertEquals(1, result.upgradeInfo.getForceUpgrade());
    }

    @Test
    public void emptyReplyIsNoUpgradeAndSignedOutAsksNothing() throws Exception {
        AppUpgradeAPI.AppUpgradeResult none = mCloud.call(() -> AppUpgradeAPI.getAppUpgrade(mContext));
        assertTrue(none.success);
        assertNull(none.upgradeInfo);

        AccountManager.getDefault(mContext).offlineLogout();
        mCloud.cloud.putAppUpgrade("{\"appType\":\"android_phone\",\"versionCode\":8}");
        assertFalse(mCloud.call(() -> AppUpgradeAPI.getAppUpgrade(mContext)).success);
    }
}
