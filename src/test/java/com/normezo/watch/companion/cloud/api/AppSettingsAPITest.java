package com.normezo.watch.companion.cloud.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.normezo.watch.companion.cloud.SignedInCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsAPITest {

    @Test
    public void readsOneAppSettingByNameAndNullForAnUnknownOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedInCloud cloud = SignedInCloud.start();
        cloud.cloud.putAppSetting("agps_days", "7");

        assertEquals("7", cloud.call(() -> AppSettingsAPI.getAppSettings(context, "agps_days")));
        assertNull(cloud.call(() -> AppSettingsAPI.getAppSettings(context, "other")));
        cloud.stop();
    }
}
