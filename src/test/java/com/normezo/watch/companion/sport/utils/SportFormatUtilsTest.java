package com.normezo.watch.companion.sport.utils;

import static org.junit.Assert.assertEquals;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stride is shown only within 25% to 100% of the user's height, once a height is known. */
@RunWith(RobolectricTestRunner.class)
public class SportFormatUtilsTest {
    @Test
    public void strideIsCheckedAgainstTheSavedHeight() {
        UserInfoManager.clear();
        assertEquals("200", SportFormatUtils.formatStride(200));

        UserInfo info = UserInfoManager.get();
        info.setHeight(170);
        UserInfoManager.save(info);
        assertEquals("169", SportFormatUtils.formatStride(169));
        assertEquals("--", SportFormatUtils.formatStride(170));
        assertEquals("--", SportFormatUtils.formatStride(42));
        assertEquals("--", SportFormatUtils.formatStride(0));
    }
}
