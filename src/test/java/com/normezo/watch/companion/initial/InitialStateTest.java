package com.normezo.watch.companion.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gates of first-run setup (job 1): login, then the profile, then a bound watch; each opens
 * its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialStateTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String nextScreen() {
        return shadowOf(mApp).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewUserPassesLoginProfileAndBindingInTurn() {
        assertTrue(InitialState.isNeedInitial());
        assertTrue(InitialState.isNeedLogin());
        InitialState.toLogin(mApp);
        Intent login = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, login.getFlags() & clearTask);

        InitialState.setLogined(true);
        assertFalse(InitialState.isNeedLogin());
        assertTrue(InitialState.isNeedSettingUserInfo());
        // the program opens setup screens from an activity (LoginActivity after a login)
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        InitialState.toSettingUserInfo(screen);
        assertEquals(InitUserInfoTipActivity.class.getName(), nextScreen());
        UserInfo profile = new UserInfo();
        profile.setNickname("Walker");
        profile.setGender(0);
        profile.setHeight(165);
        profile.setWeight(55f);
        profile.setBirthday(new UserInfo.Birthday("1992-3"));
        UserInfoManager.save(profile);
        assertFalse(InitialState.isNeedSettingUserInfo());

        assertTrue(InitialState.isNeedBindDevice(mApp));
        InitialState.toBind(screen, false);
        assertEquals(InitialState.BIND_START, InitialState.sBindState);
        assertEquals(DeviceInitBindActivity.class.getName(), nextScreen());
        Device watch = new Device("66:55:44:33:22:11", System.currentTimeMillis());
        watch.setActive(true);
        DeviceManager.getManager(mApp).save(watch, true);
        assertFalse(InitialState.isNeedBindDevice(mApp));
        // another watch is a new device; a reset starts over
        InitialState.toBind(screen, false);
        assertEquals(InitialState.BIND_NEW_DEVICE, InitialState.sBindState);
        InitialState.toBind(screen, true);
        assertTrue(InitialState.isFirstBind());

        InitialState.setInitialled(true);
        assertFalse(InitialState.isNeedInitial());
    }
}
