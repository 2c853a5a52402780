/*
 * Main screen of the companion app. It shows a two-second splash and sends users who still need
 * onboarding to those screens. Otherwise it builds a three-tab pager (status, sport history, me);
 * once the tabs exist it connects the device, subscribes to bus events, runs cloud syncs and
 * update checks, and starts a chain of startup tips and consent dialogs. The viewsReady flag makes
 * syncOnResume and checkUpdates do nothing until tab setup has run. The shared handler carries the
 * splash timer and the deferred tab setup, and onDestroy clears both along with the event
 * subscription and several caches.
 */
package com.normezo.watch.companion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.ByteArrayPool;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.PlayFlavor;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.bind.BindHelper;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.bluetooth.BluetoothUtil;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.companion.event.DeviceResetEvent;
import com.normezo.watch.companion.event.ShowEverestHelpDialogEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.ui.fragment.SportHistoryTabFragment;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.activity.AutoStartWhiteListActivity;
import com.normezo.watch.companion.ui.activity.PermissionTipActivity;
import com.normezo.watch.companion.ui.fragment.EverestHelpFragment;
import com.normezo.watch.companion.ui.fragment.MeFragment;
import com.normezo.watch.companion.ui.status.StatusFragment;
import com.normezo.watch.companion.update.UpdateManager;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.StatisticsUtil;
import com.normezo.watch.companion.util.StringSpanUtil;
import com.normezo.watch.companion.util.Util;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.AndroidPermissions;
import com.normezo.watch.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
    /**
     * Pages in tab order: 0 status, 1 sport history, 2 me. The adapter's instantiateItem
     * overwrites each slot with the fragment the manager actually shows, so an index always
     * matches a tab position.
     */
    private List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentPagerAdapter pagerAdapter;
    private MeFragment meFragment;
    /**
     * Pending splash-hide task; null until hideSplashDelayed runs. onBackPressed removes it so the
     * splash callback does not fire while the activity is leaving.
     */
    private Runnable delayedHideRunnable = null;
    private Handler handler = new Handler();
    private Disposable disposable;
    /**
     * Set true only after every tab has its custom view. Until then syncOnResume and checkUpdates
     * return at once, so the first onResume, which runs before the deferred tab setup, only logs.
     */
    private boolean viewsReady;
    private AlertDialogFragment agreementDialog;
    private AlertDialogFragment improvementDialog;
    /**
     * Limits the runtime contacts request in showPermissionTips to once per activity instance,
     * although tips run on every resume.
     */
    private boolean contactsPermissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cloud's "login no longer valid" answers show their dialog over this screen.
        CloudClient.config(new CloudConfigCallback());

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        Intent intent = getIntent();
        // The extra defaults to true, so a plain launch shows the splash whenever the application
        // flag allows it; a caller passing false skips it.
        boolean fromLaunch = intent.getBooleanExtra("ShowSplash", true);

        // Example: the flag is true and the extra is missing, so the splash shows; hideSplash then
        // sets the flag false, so later creations in this process skip it.
        boolean needShowSplash = CompanionApplication.sIsNeedShowSplash & fromLaunch;

        // Captured once. The splash callback acts on this value and does not re-check.
        final boolean needInitial = InitialState.isNeedInitial();
        // Onboarding forces the splash even when the splash flag is off, giving the two-second
        // delay before checkInitialState decides where to go.
        if (needShowSplash || needInitial) {
            inflateSplash();

            hideSplashDelayed(new SplashCallback() {
                @Override
                public void onFinished() {
                    if (needInitial) {
                        // Either launches an onboarding screen and finishes this activity, or
                        // marks the app initialised. Only in the latter case is the pager built,
                        // with false, so help, tips and the Bluetooth request come from
                        // initAfterViews, syncOnResume and checkUpdates.
                        boolean initialling = checkInitialState(MainActivity.this);
                        if (!initialling) {
                            initViewPager(false);
                        }
                    } else {
                        // The pager was already built with isSplashShown true, which held back
                        // help, tips and the Bluetooth request; they run here once the splash is
                        // gone.
                        showEverestHelpDefault();
                        runPostStartupTips();
                        requestBluetooth();
                    }
                }
            });
        }

        if (!needInitial) {
            // Built at once, beneath the splash if one is shown, so the pages are ready when it
            // fades.
            initViewPager(needShowSplash);
        }
    }

    private void initViewPager(boolean isSplashShown) {
        // Application context, because the preload work outlives this call and may outlive the
        // activity.
        preloadHealthData(getApplicationContext());
        viewPager = (ViewPager) this.findViewById(R.id.id_viewpager);
        tabLayout = (TabLayout) this.findViewById(R.id.tab_indicator);
        initFragments();
        // With three pages, a limit of 3 keeps every page alive whichever tab is current.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Tab setup is deferred through two trips round the main message queue. setupWithViewPager
        // creates one tab per adapter page, which getTabAt in the loop depends on.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setupWithViewPager(viewPager);
                        for (int i = 0, N = fragments.size(); i < N; i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            View tabView = createTabView(i);
                            tab.setCustomView(tabView);
                        }

                        // Set before the calls below, because both return early while it is false.
                        viewsReady = true;
                        initAfterViews(isSplashShown);

                        // With a splash showing, startup tips and the Bluetooth request are
                        // skipped here, because the splash callback runs them.
                        syncOnResume(isSplashShown);
                        checkUpdates(isSplashShown);
                    }
                });
            }
        });
    }

    private void initAfterViews(boolean isSplashShown) {
        subscribeEvents();
        BindUtil.connectCurrentDevice(this);
        PlayFlavor.initZendesk(this);
        if (!isSplashShown) {
            showEverestHelpDefault();
        }
    }

    private void subscribeEvents() {
        // Other event types are ignored. ShowEverestHelpDialogEvent forces the help dialog past
        // the stored preference.
        disposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                if (event instanceof DeviceResetEvent) {
                    BindUtil.showDeviceResetTipDialog(MainActivity.this);
                } else if (event instanceof AppEnterForegroundEvent) {
                    checkUpdates(false);
                } else if (event instanceof ShowEverestHelpDialogEvent) {
                    showEverestHelp(true);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // User settings are pushed on every pause as well as in syncOnResume.
        UserSettingsManager.getManager(this)
                .syncAllToCloudAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns early until the pager is ready; after that it runs the full sync, startup tips
        // included, on every resume.
        syncOnResume(false);

        // Reads getIntent(), the starting intent, since nothing here calls setIntent. The Me tab
        // is therefore reselected on each resume while that intent carries the action.
        handleShowMeIntent();
    }

    private void syncOnResume(boolean skipStartupTips) {
        if (!viewsReady) {
            Log.i("MainPage", "Views not initialled, Abort!!");
            return;
        }

        // Runs even while onboarding is pending; everything below it does not.
        BindHelper.getHelper().notifyStateChangedUI();

        if (InitialState.isNeedInitial()) {
            Log.i("MainPage", "App not Initialed, Abort!!");
            return;
        }

        UserSettingsManager.getManager(this).syncAllToCloudAsync();

        Account.checkUnAuth(this);

        // User info is pushed only when the manager marks it as needing a cloud sync.
        if (UserInfoManager.get().isCloudNeedSync()) {
            SyncUtil.syncUserInfoToCloudAsync(this, UserInfoManager.get());
        }

        StatisticsUtil.uploadDeviceStatisticsAsync(this);
        NotificationManager.getManager(this).getSmartFilter().asyncPullSmartFilterList();

        // True on the first call after a splash, so the tips are not shown twice alongside the
        // splash callback.
        if (!skipStartupTips) {
            runPostStartupTips();
        }
    }

    private void showEverestHelpDefault() {
        showEverestHelp(false);
    }

    private void checkUpdates(boolean isSplashShown) {
        if (!viewsReady) {
            Log.i("MainPage", "Views not initialled, Abort!!");
            return;
        }

        // isSplashShown decides only the Bluetooth request; the update and Strava checks run
        // either way.
        if (!isSplashShown) {
            requestBluetooth();
        }

        if (!viewsReady) {
            Log.i("MainPage", "Views not initialled, Abort!!");
            return;
        }

        UpdateManager.getInstance().checkUpdate(false, this);

        // Strava authorisation is checked only when a device is bound.
        if (DeviceManager.getManager(this).hasBoundDevice()) {
            PlayFlavor.checkStravaAuthStatus(this);
        }
    }

    private void hideSplashDelayed(final SplashCallback callback) {
        // Calls hideSplash with a null callback, so the caller's callback runs as soon as the
        // fade-out starts, not when it ends.
        delayedHideRunnable = new Runnable() {
            @Override
            public void run() {
                hideSplash(null);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        };
        handler.postDelayed(delayedHideRunnable, 2000);
    }

    private void inflateSplash() {
        ViewStub splashStub = (ViewStub) findViewById(R.id.stub_splash);
        // A ViewStub can be inflated only once; this method is called only from onCreate, and at
        // most once there.
        splashStub.inflate();

        Typeface tfRegular =
                Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        TextView rightStatement = (TextView) findViewById(R.id.right_statement);
        rightStatement.setTypeface(tfRegular);
    }

    private void preloadHealthData(final Context context) {
        Rx.io(new Runnable() {
            @Override
            public void run() {
                // Today's data are requested first. The heart-rate chart request depends on
                // whether all-day heart rate is on.
                String today = DateDay.today().str();
                HealthData.requestSummary(today);
                HealthData.requestDetail(context, today);
                HealthData.requestSleepChartData(context, today);
                HealthData.requestAllDayHRDetail(context, today);
                if (HealthData.isAllDayHR(context)) {
                    HealthData.requestAllDayHRChartData(context, today);
                } else {
                    HealthData.requestHRChartData();
                }
                try {
                    // Waits two seconds before the wider load, so the four-month summary preload
                    // comes after today's requests.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The range runs from four months before today through today; for example, a day
                // in June gives a start in February.
                DateDay lastFourMonth = DateDay.today().addMonth(-4);
                HealthData.preloadSummaryCache(lastFourMonth.str(), today);
            }
        }).safeSubscribe();
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Null removes every pending post, both the splash timer and the deferred tab setup, so
        // neither runs after destroy.
        handler.removeCallbacksAndMessages(null);

        SyncDeviceInfoHelper.getHelper(this).release();
        UpdateManager.getInstance().cancelCheckUpdate();
        Cache.clear();
        Glide.get(this).clearMemory();
        ByteArrayPool.get().clear();
        WatchFaceManager.getManager().clearCachedWatchFace();
        HealthData.clearAllCache();

        SportDataHelper.clearCachedAll();

        // Static flag; resetting it lets a later instance show the login-invalid dialog again.
        CloudConfigCallback.sIsLoginInvalidDialogShown = false;
        Util.fixInputMethodManagerLeak(this);

        PlayFlavor.dismissVerifyMailDialog();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back during the splash cancels the pending hide, so the onboarding or tips callback does
        // not run as the activity finishes.
        handler.removeCallbacks(delayedHideRunnable);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 1 goes to the binding flow's location handling; other codes are ignored
        // here.
        if (requestCode == 1) {
            BindHelper.onRequestLocationPermissionResult(grantResults);
        }
    }

    /**
     * Index follows the fragments order (0 status, 1 sport, 2 me); any other index returns the
     * inflated item with no title or image set.
     */
    private View createTabView(int index) {
        View tabItem = LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
        TextView tabTitle = (TextView) tabItem.findViewById(com.normezo.watch.companion.R.id.title);
        ImageView tabImage = (ImageView) tabItem.findViewById(com.normezo.watch.companion.R.id.image);
        switch (index) {
            case 0:
                tabTitle.setText(R.string.main_tab_status);
                tabImage.setImageResource(R.drawable.tab_status_bg);
                break;
            case 1:
                tabTitle.setText(R.string.main_tab_sport);
                tabImage.setImageResource(R.drawable.tab_sport_bg);
                break;
            case 2:
                tabTitle.setText(R.string.main_tab_me);
                tabImage.setImageResource(R.drawable.tab_me_bg);
                break;
        }

        return tabItem;
    }

    private void hideSplash(final SplashCallback callback) {
        final View splash = findViewById(R.id.splash);
        // Absent when the splash was never inflated or was already removed, so the method is a
        // no-op then.
        if (splash == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) splash.getParent()).removeView(splash);
                if (callback != null) {
                    callback.onFinished();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splash.startAnimation(animation);
        // Cleared when the fade starts, so the splash is not shown again in this process through
        // this flag.
        CompanionApplication.sIsNeedShowSplash = false;
    }

    /**
     * Checks in order: old Android version, login, user info, device binding. The first match
     * opens its screen, finishes this activity with a fade and returns true; if none match, the
     * app is marked initialised and false is returned.
     */
    private boolean checkInitialState(Context context) {
        boolean isInitialling = false;

        if (InitialState.isLowAndroidVersion()) {
            InitialState.toLowAndroidVersionTip(context);
            finish();
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            isInitialling = true;
        }else if (InitialState.isNeedLogin()) {
            InitialState.toLogin(context);
            finish();
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            isInitialling = true;
        } else if (InitialState.isNeedSettingUserInfo()) {

            InitialState.toSettingUserInfo(context);
            finish();
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            isInitialling = true;
        } else if (InitialState.isNeedBindDevice(context)) {

            InitialState.toBind(context, true);
            finish();
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            isInitialling = true;
        } else {
            InitialState.setInitialled(true);
        }
        return isInitialling;
    }

    private static void showUnbindFromIOSDialog(final Activity activity) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
        dialog.setMessage(activity.getString(R.string.tip_to_unbind_from_ios));
        dialog.setNeutral(activity.getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BindUtil.unbindCurrentDevice(activity);
            }
        });
        // Not cancellable, so the only way out is the button, which also unbinds the current
        // device.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "UnbindFromIOS");
    }

    /**
     * Shows the notification-listener tip only when the stored flag is set, a device is bound, and
     * the system permission is off while the user setting is on. The flag is cleared only after
     * the tip launches, so the check repeats on later resumes until then.
     */
    private static void checkNLSTip(Context context) {
        if (!InitialState.isNeedShowNLSTip()) {
            return;
        }
        if (!DeviceManager.getManager(context).hasBoundDevice()) {
            return;
        }
        boolean isEnabled = NotificationManager.getManager(context).isSystemNLSPermissionEnabled(context);
        boolean isUserOn = NotificationManager.getManager(context).isUserON();
        if (!isEnabled && isUserOn) {
            InitialState.toEnableSystemNLSPermissionTip(context);
            InitialState.setNeedShowNLSTip(false);
        }
    }

    private static final String ACTION_SHOW_ME = "com.normezo.watch.companion.show.me";

    private void initFragments() {
        meFragment = new MeFragment();

        fragments.add(new StatusFragment());
        fragments.add(new SportHistoryTabFragment());
        fragments.add(meFragment);

        // getItem is used only when the manager holds no fragment for a position. After recreation
        // the manager restores its own instances, which instantiateItem copies into fragments and
        // meFragment so enableRedDot reaches the one on screen.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                fragments.set(position, (Fragment) item);
                if (item instanceof MeFragment) {
                    meFragment = (MeFragment) item;
                }
                return item;
            }
        };
    }

    private void handleShowMeIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (ACTION_SHOW_ME.equals(intent.getAction())) {
                if (viewPager != null) {
                    // Position 2 is the Me tab in initFragments order.
                    viewPager.setCurrentItem(2);
                }
            }
        }
    }

    private  void showEverestHelp(boolean force) {
        // A forced call from the bus skips the stored preference. The dialog opens only for an
        // Everest-model current device; a failure from show, such as after state has been saved,
        // is caught and printed.
        if (force || Box.isShowEverestHelpDialog()) {
            Device currentDevice = (DeviceManager.getManager(getApplicationContext())).getCurrentDevice();
            if (currentDevice != null && DeviceUtil.isModelEverest(currentDevice)) {
                EverestHelpFragment fragment = new EverestHelpFragment();
                try {
                    fragment.show(getSupportFragmentManager(), "EverestHelpDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on every full resume as well as after the splash, so each tip below relies on its own
     * stored flag, condition or dialog state to avoid repeating.
     */
    private void runPostStartupTips() {
        PlayFlavor.checkMailVerified(this);

        final Device currentDevice = DeviceManager.getManager(this).getCurrentDevice();
        if (DeviceUtil.isLastBoundByIOS(currentDevice)) {
            showUnbindFromIOSDialog(this);
        }

        checkNLSTip(this);

        showPermissionTips();

        showUserAgreement();
    }

    private void showPermissionTips() {
        // The white-list screen opens only when not oversea and only once, because the flag is
        // stored before launch.
        if (!Config.isOversea() && !InitialState.isWhiteListTipDisplayed()) {
            InitialState.setWhiteListTipDisplayed(true);
            startActivity(new Intent(this, AutoStartWhiteListActivity.class));
        }
        // The first time, the tip screen opens. Later, if contacts access is still missing, it is
        // requested once per instance, and the tip screen reopens when checkShowRequestTip says
        // so.
        if (!InitialState.isContactTipDisplayed()) {
            InitialState.setContactTipDisplayed(true);
            PermissionTipActivity.to(this, 1, 0);
        } else if (!contactsPermissionRequested
                && !AndroidPermissions.checkGranted(this, "android.permission.READ_CONTACTS")) {
            contactsPermissionRequested = true;
            AndroidPermissions.request(this, "android.permission.READ_CONTACTS");
            if (AndroidPermissions.checkShowRequestTip(this, "android.permission.READ_CONTACTS")) {
                PermissionTipActivity.to(this, 1, 0);
            }
        }
    }

    private void requestBluetooth() {
        BluetoothUtil.requestEnableBluetooth(this);
    }


    /**
     * Called when the splash timer finishes.
     */
    interface SplashCallback {
        void onFinished();
    }

    private void showUserAgreement() {
        // Only oversea users who have not yet agreed see this dialog.
        if (!Config.isOversea()
                || Box.getUserAgreedOurPolicy()) {
            return;
        }
        // Built once and reused; the isAdded check stops a second show when resumes repeat while
        // it is open.
        if (agreementDialog == null) {
            agreementDialog = AlertDialogFragment.newInstance();
            agreementDialog.setStyle(3);
            agreementDialog.setTitle(getString(R.string.user_agreement_updated));
            agreementDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onCreateView() {
                    TextView message = agreementDialog.getMessageTextView();
                    message.setText(StringSpanUtil.getOverseaAgreementSpan(MainActivity.this));
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
            agreementDialog.setCancel(getString(R.string.logout), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    // Declining stores the refusal and logs out.
                    Box.putUserAgreedOurPolicy(false);
                    AccountLogoutHelper.getHelper().logout(MainActivity.this, true);
                }
            });
            agreementDialog.setConfirm(getString(R.string.user_agreement), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    Box.putUserAgreedOurPolicy(true);
                    // Accepting stores consent, then opens the improvement dialog.
                    showImprovementDialog();
                }
            });
            agreementDialog.setCancelable(false);
        }
        if (!agreementDialog.isAdded()) {
            agreementDialog.show(getFragmentManager(), "agreement dialog");
        }
    }

    private void showImprovementDialog() {
        if (!Config.isOversea()) {
            return;
        }
        // Same build-once pattern as the agreement dialog; either button stores the choice and
        // applies it to Analytics.
        if (improvementDialog == null) {
            improvementDialog = AlertDialogFragment.newInstance();
            improvementDialog.setStyle(3);
            improvementDialog.setTitle(getString(R.string.user_agreement_ex_improve_updated));
            improvementDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onCreateView() {
                    TextView message = improvementDialog.getMessageTextView();
                    message.setText(StringSpanUtil.getOverseaImproveSpan(MainActivity.this));
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
            improvementDialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    improvementDialog.dismiss();
                    Box.putUserAgreedImprove(false);
                    Analytics.config(false);
                }
            });
            improvementDialog.setConfirm(getString(R.string.user_agreement), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    improvementDialog.dismiss();
                    Box.putUserAgreedImprove(true);
                    Analytics.config(true);
                }
            });
            improvementDialog.setCancelable(false);
        }
        if (!improvementDialog.isAdded()) {
            improvementDialog.show(getFragmentManager(), "improvement dialog");
        }
    }

    /**
     * Public, and posts to the UI thread so it can be called from any thread. It does nothing
     * before initFragments has set meFragment.
     */
    public void enableRedDot() {
        if (meFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    meFragment.enableRedDot();
                }
            });
        }
    }
}
