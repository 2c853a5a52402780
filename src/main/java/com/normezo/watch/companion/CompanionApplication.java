package com.normezo.watch.companion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.otaphone.service.OtaModel;
import com.normezo.watch.companion.unlock.MiuiAPI;
import com.normezo.watch.companion.sync.SyncWatchSportHelper;
import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.util.Analytics;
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

    /** True until the splash has been shown once in this process. */
    public static boolean sIsNeedShowSplash = true;

    private static Context sContext;

    private Activity mPasswordActivity;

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
        // The bound watch's connection state follows the watch link's channel.
        DeviceManager.getManager(this).followWatchLink(Transporter.get(this, "com.normezo.watch.companion"));
        // The OTA channel to the watch, and the phone's MIUI BLE service check (screen unlock).
        OtaModel.getInstance(this).startTransaction();
        MiuiAPI.getInstance(this).init();
        SyncThrottler.init(this);
        // takes the sport records the watch uploads
        SyncWatchSportHelper.getHelper().init(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /** The watch Wi-Fi password screen that is open, for the OTA flow to finish. */
    public void setPasswordActivity(Activity activity) {
        mPasswordActivity = activity;
    }
}
