package com.normezo.watch.companion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitUserInfoTipActivity;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(NewProcessTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher's activity as the launcher does, with its splash, and lets the splash run out. */
    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSplashLeadsANewUserThroughLoginProfileAndBindingAndASetUpUserToTheThreeTabs() {
        // each first-run gate in its order: login, then the profile, then a watch
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted());

        InitialState.setLogined(true);
        launch();
        assertEquals(InitUserInfoTipActivity.class.getName(), nextStarted());

        UserInfo info = UserInfoManager.get();
        info.setNickname("Ann");
        info.setGender(0);
        info.getBirthday().setYear(1990);
        info.getBirthday().setMonth(5);
        info.setHeight(170);
        info.setWeight(60f);
        UserInfoManager.save(info);
        launch();
        assertEquals(DeviceInitBindActivity.class.getName(), nextStarted());

        Device watch = new Device("66:55:44:33:22:11", 1L);
        watch.setActive(true);
        DeviceManager.getManager(app).save(watch, true);
        main = launch();
        assertFalse(main.isFinishing());
        assertFalse(InitialState.isNeedInitial());
        TabLayout tabs = main.findViewById(R.id.tab_indicator);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Status", "Sport", "Me"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(com.normezo.watch.companion.R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        // the splash showed once: later starts in this process skip it
        assertFalse(CompanionApplication.sIsNeedShowSplash);
    }

    @Test
    public void theFirstStartOfADayPostsTheDeviceStatisticsToTheCloudAndASecondStartNone() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        InitialState.setInitialled(true);
        Device watch = new Device("66:55:44:33:22:11", 1L);
        watch.setActive(true);
        watch.setSN("SN-42");
        DeviceManager.getManager(app).save(watch, true);
        launch();
        assertTrue(ServiceHost.await(() -> signedIn.cloud.statisticsOf(signedIn.uid).size() == 1
                && app.getSharedPreferences("statistics", 0).contains("LastUpload")));
        assertTrue(signedIn.cloud.statisticsOf(signedIn.uid).get(0).contains("SN-42"));

        // the splash shows once a process: the second start goes straight to the tabs
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        assertEquals(1, signedIn.cloud.statisticsOf(signedIn.uid).size());
        signedIn.stop();
    }
}
