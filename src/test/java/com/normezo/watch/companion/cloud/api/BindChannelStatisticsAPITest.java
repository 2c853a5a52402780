package com.normezo.watch.companion.cloud.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alipay and WeChat binding, the preview channel and the statistics upload against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class BindChannelStatisticsAPITest {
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
    public void alipayAndWechatAreBoundThroughTheCloud() throws Exception {
        mCloud.cloud.putAlipayUser("code-1", "2088001", "Ann A.");
        ThirdBindAPI.GetAlipayAuthInfoResult auth = mCloud.call(() -> ThirdBindAPI.getAlipayAuthInfo(mContext));
        assertTrue(auth.isSuccess);
        assertEquals(0, auth.status);
        assertTrue(auth.authString.contains("target_id=" + mCloud.uid));
        assertFalse(mCloud.call(() -> ThirdBindAPI.getAlipayUserInfo(mContext)).isSuccess);

        assertEquals("Ann A.", mCloud.call(() -> ThirdBindAPI.uploadAlipayAuthCode(mContext, "code-1")).nickName);
        assertFalse(mCloud.call(() -> ThirdBindAPI.uploadAlipayAuthCode(mContext, "code-2")).isSuccess);
        assertEquals(1, mCloud.call(() -> ThirdBindAPI.getAlipayAuthInfo(mContext)).status);
        ThirdBindAPI.GetAlipayUserInfoResult user = mCloud.call(() -> ThirdBindAPI.getAlipayUserInfo(mContext));
        assertEquals("2088001", user.userId);
        assertTrue(mCloud.call(() -> ThirdBindAPI.unbindAlipay(mContext, user.userId, user.nickName)).isSuccess);
        assertEquals(0, mCloud.call(() -> ThirdBindAPI.getAlipayAuthInfo(mContext)).status);

        ThirdBindAPI.QueryBindWeixinQrcodeResult qr = mCloud.call(() -> ThirdBindAPI.queryBindWeixinQrcode(mContext));
        assertEquals("md", qr.toUserName);
        ThirdBindAPI.QueryBindWeixinStatusResult unbound = mCloud.call(() -> ThirdBindAPI.queryBindWeixinStatus(mContext));
        assertTrue(unbound.isSuccess);
        assertNull(unbound.nickname);
        mCloud.cloud.scanWeixinQrcode(qr.weixinQr, "ann_wx");
        assertEquals("ann_wx", mCloud.call(() -> ThirdBindAPI.queryBindWeixinStatus(mContext)).nickname);
    }

    @Test
    public void theWatchJoinsAndLeavesThePreviewChannelAndStatisticsAreUploaded() throws Exception {
        // without a watch there is no serial number to join with
        assertEquals(-1, DevChannelAPI.joinGroup(mContext));
        Device device = new Device("66:55:44:33:22:11", System.currentTimeMillis());
        device.setActive(true);
        device.setSN("SN-42");
        DeviceManager.getManager(mContext).save(device, true);

        assertFalse(mCloud.call(() -> DevChannelAPI.isInGroup(mContext)));
        assertTrue(DevChannelAPI.isSuccess(mCloud.call(() -> DevChannelAPI.joinGroup(mContext))));
        assertTrue(mCloud.call(() -> DevChannelAPI.isInGroup(mContext)));
        assertTrue(mCloud.call(() -> DevChannelAPI.quitGroup(mContext)));
        assertFalse(mCloud.call(() -> DevChannelAPI.quitGroup(mContext)));
        assertFalse(mCloud.call(() -> DevChannelAPI.isInGroup(mContext)));

        assertTrue(mCloud.call(() -> StatisticsAPI.uploadDeviceStatistics(mContext)));
        JSONObject details = new JSONObject(new JSONObject(mCloud.cloud.statisticsOf(mCloud.uid).get(0)).getString("details"));
        assertEquals("SN-42", new JSONObject(details.getString("watch")).getString("sn"));
        assertEquals("2", details.getString("v"));
    }
}
