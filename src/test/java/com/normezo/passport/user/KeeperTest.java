package com.normezo.passport.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.normezo.passport.entity.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeeperTest {

    private static LoginInfo info(String region) {
        LoginInfo info = new LoginInfo();
        info.setRegion(region);
        return info;
    }

    @Test
    public void keepsOneSlotPerAccountAndTheLatestLoginLast() {
        Context context = RuntimeEnvironment.getApplication();
        Keeper.setMailInfo(context, "a@mail.example", null, info("us"));
        Keeper.setMailInfo(context, "a@mail.example", "sub1", info("eu"));
        Keeper.setPhoneInfo(context, "a@mail.example", info("cn"));
        assertEquals("us", Keeper.getMailInfo(context, "a@mail.example", null).getRegion());
        assertEquals("eu", Keeper.getMailInfo(context, "a@mail.example", "sub1").getRegion());
        assertEquals("cn", Keeper.getPhoneInfo(context, "a@mail.example", null).getRegion());
        assertNull(Keeper.getMailInfo(context, "b@mail.example", null));

        Keeper.setLoginHistory(1, context, "a@mail.example");
        Keeper.setLoginHistory(1, context, "b@mail.example");
        Keeper.setLoginHistory(1, context, "a@mail.example");
        Keeper.setLoginHistory(2, context, "+100");
        assertEquals(Arrays.asList("b@mail.example", "a@mail.example"), Keeper.getLoginHistory(1, context));
        assertEquals(Arrays.asList("+100"), Keeper.getLoginHistory(2, context));
    }
}
