package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.cloud.api.UserInfoAPI;
import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitUserInfoTipActivity;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Job 2: logging in from LoginActivity with the account stand-in, then Account's sync against the
 * stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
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
    public void xiaomiLoginOpensSetupAndTheSyncReplacesLocalDataWithTheClouds() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_xiaomi).performClick();
        assertTrue(ServiceHost.await(login::isFinishing));
        assertTrue(Box.getLogined());
        assertEquals("xiaomi", AccountManager.getDefault(mApp).getProvider());
        // a new account without a profile goes on to first-run setup
        assertTrue(InitialState.isNewUser());
        boolean toSetup = false;
        for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            toSetup |= InitUserInfoTipActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(toSetup);

        // the account's settings, profile and watch on the cloud, and local data of before
        mCloud.call(() -> UserSettingsAPI.postUserSettings(mApp,
                Collections.singletonMap("normezo.watch.health.config", "{\"step_target\":12000}")));
        UserInfo profile = new UserInfo();
        profile.setNickname("Walker");
        profile.setGender(1);
        profile.setHeight(172);
        profile.setWeight(64f);
        profile.setBirthday(new UserInfo.Birthday("1990-5"));
        assertTrue(mCloud.call(() -> UserInfoAPI.postUserInfo(mApp, profile).success));
        Device watch = new Device("66:55:44:33:22:11", 1500000000000L);
        watch.setCpuId("cpu-1");
        assertTrue(mCloud.call(() -> DeviceBindAPI.postDeviceBindInfo(mApp, watch)));
        new HealthDataItem("2020-01-01").save();

        Boolean[] synced = new Boolean[1];
        Account.syncDataAsync(mApp, AccountManager.getDefault(mApp).getUserInfo(), ok -> synced[0] = ok);
        assertTrue(ServiceHost.await(() -> synced[0] != null));
        assertTrue(synced[0]);
        assertFalse(InitialState.isNewUser());
        assertEquals("{\"step_target\":12000}", UserSettings.get(mApp.getContentResolver(), "normezo.watch.health.config"));
        assertEquals("Walker", UserInfoManager.get().getNickname());
        assertEquals(172, UserInfoManager.get().getHeight());
        assertEquals(1500000000000L, DeviceManager.getManager(mApp).find("66:55:44:33:22:11").bindTimestamp());
        assertNull(HealthDataManager.getManager().get("2020-01-01"));

        // logging out and in again with Xiaomi: the same account, its profile, and the main screen
        String uid = AccountManager.getDefault(mApp).getCurrentUid();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        hub.findViewById(R.id.setting_logout).performClick();
        hub.getFragmentManager().executePendingTransactions();
        hub.getFragmentManager().findFragmentByTag("LogoutConfirm").getView()
                .findViewById(com.normezo.watch.companion.R.id.dialog_btn_confirm).performClick();
        assertTrue(ServiceHost.await(InitialState::isNeedLogin));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_xiaomi).performClick();
        assertTrue(ServiceHost.await(again::isFinishing));
        assertEquals(uid, AccountManager.getDefault(mApp).getCurrentUid());
        assertEquals("Walker", UserInfoManager.get().getNickname());
        boolean toMain = false;
        for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            toMain |= MainActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(toMain);
    }
}
