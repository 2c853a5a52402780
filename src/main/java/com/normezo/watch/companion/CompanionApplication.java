package com.normezo.watch.companion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.normezo.watch.companion.agps.AGpsSyncService;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.companion.otaphone.service.OtaModel;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.unlock.MiuiAPI;
import com.normezo.watch.companion.sync.SyncSystemTimeReceiver;
import com.normezo.watch.companion.sync.SyncWatchHealthHelper;
import com.normezo.watch.companion.sync.SyncWatchSportHelper;
import com.normezo.watch.companion.sync.UserSettingsReceiver;
import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.mitv.MiTvComponent;
import com.normezo.watch.companion.ble.lostwarning.BleLostWarningManager;
import com.normezo.watch.companion.sogoulocation.SogouLocCmp;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.watchface.WatchFaceReceiver;
import com.normezo.watch.companion.ximalaya.XimalayaUtils;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.companion.xiaomiai.FileTransfer;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.solvodor.iwds.IwdsApplication;

/**
 * The app's Application: the first class the system creates. It joins the watch link
 * (IwdsApplication.initialize), opens the app's database (ActiveAndroid.initialize), sets up
 * analytics and starts what the app keeps running.
 */
public class CompanionApplication extends IwdsApplication {
    /** Device class and sub class of this side of the link: the phone. */
    public static final int DEVICE_CLASS_MOBILE = 1;
    public static final int DEVICE_SUBCLASS_SMARTPHONE = 0;
    /** Device id of the watch's transactor in DataTransportService: the one watch on the link. */
    static final String WATCH_DEVICE_ID = "watch";
    /** Module names on the watch link of the components that serve the watch. */
    public static final String COMPONENT_LOCATION = "com.normezo.watch.location";
    public static final String COMPONENT_MITV = "com.normezo.watch.mitv";
    public static final String COMPONENT_VOICE = "com.normezo.watch.xiaomiai";

    /** True until the splash has been shown once in this process. */
    public static boolean sIsNeedShowSplash = true;

    private static Context sContext;

    private Activity mPasswordActivity;
    private int mStartedActivities;
    private Activity mWifiActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        ActiveAndroid.initialize(this);
        initialize(DEVICE_CLASS_MOBILE, DEVICE_SUBCLASS_SMARTPHONE);
        Analytics.config(true, false, false, this, null);
        // The watch link: the transport service's transactor for the watch, and the phone's part
        // of the HTTP support, which carries out the watch's HTTP requests.
        startService(new Intent(this, DataTransportService.class).putExtra("IsDeviceConnected", true)
                .putExtra("DeviceId", WATCH_DEVICE_ID).putExtra("UUID", DataTransportService.TRANSACTOR_UUID));
        WearHttpCompanion.init(this);
        // The OTA channel to the watch, and the phone's MIUI BLE service check (screen unlock).
        OtaModel.getInstance(this).startTransaction();
        // the Wi-Fi commands to the watch, and the watch's access point and FTP server commands
        OtaTransportCmd.getInstance(this);
        WatchWifiFtpUtil.init(this);
        MiuiAPI.getInstance(this).init();
        SyncThrottler.init(this);
        // the phone's time to the watch whenever the watch's channel comes up
        SyncSystemTimeReceiver.start(this);
        // takes the sport records the watch uploads
        SyncWatchSportHelper.getHelper().init(this);
        // takes the health data the watch uploads
        SyncWatchHealthHelper.getHelper().init(this);
        // records the face the watch reports as set
        WatchFaceReceiver.start(this);
        // the hourly AGPS sync to the bound watch
        AGpsSyncService.scheduleSync(this, "CompanionApplication");
        // keeps the BLE link that arms the watch's lost warning while the watch has it on
        BleLostWarningManager.init(this);
        // takes the settings changed on the watch
        UserSettingsReceiver.start(this);
        // The parts that serve the watch: its location, its TV remote, its voice assistant, and
        // its HTTP proxy over Bluetooth, which listens whenever the watch is connected.
        new SogouLocCmp(COMPONENT_LOCATION, this).start();
        new MiTvComponent(COMPONENT_MITV, this).start();
        new FileTransfer(COMPONENT_VOICE, this).start();
        new HttpProxyServer(this);
        // the audio content screens hand tracks to the watch's audio player on its module
        Transporter.get(this, XimalayaUtils.MODULE).connectTransportService();
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    }

    /** Tells the app with an AppEnterForegroundEvent when its first activity starts again. */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartedActivities++ == 0) {
                RxBus.get().post(new AppEnterForegroundEvent());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** The watch Wi-Fi password screen that is open, for the OTA flow to finish. */
    public void setPasswordActivity(Activity activity) {
        mPasswordActivity = activity;
    }

    /** The add-network screen for the watch's Wi-Fi that is open. */
    public void setWifiActivity(Activity activity) {
        mWifiActivity = activity;
    }

    /** Closes the add-network screen, as the watch cancels it. */
    public void finishWifiActivity() {
        if (mWifiActivity != null) {
            mWifiActivity.finish();
        }
    }
}
