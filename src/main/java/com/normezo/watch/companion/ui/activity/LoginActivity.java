/*
 * Runs the sign-in screen: a provider button starts AccountManager.login with this activity as the
 * callback, and the result comes back in onSuccess or onError. A success goes through
 * onLoginSuccess, which refreshes the cloud hosts and starts Account.syncDataAsync. When that sync
 * succeeds, the user is routed to profile setup, device binding, the main page or back to an OAuth
 * caller, and the activity finishes. The flags mIsLoggingIn, mLoginCanceled, mSyncing and
 * mWeChatLogin are shared by the buttons, the callbacks, the cancel button and onResume. onResume
 * uses them to re-show the right dialog after the user returns from a provider screen.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.UserInfo;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.AccountCallback;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.settings.SettingFeedbackActivity;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.Broadcaster;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.RxComboClick;
import com.normezo.watch.companion.util.StringSpanUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;

/**
 * Implements the account callback itself, so every login call passes this and the result returns
 * to onSuccess or onError on this instance.
 */
public class LoginActivity extends BaseTitleOauthActivity implements IAccount.Callback<String, ErrorCode> {

    private static final String TAG = "LoginActivity";

    protected AccountManager mAccountManager;
    protected String mLoginBy = "unkown";
    protected DialogFragment mLoadingDialog;
    /**
     * True from a login button press until onSuccess, onError, a cancel, or a wechat return
     * without sign-in; it blocks a second login and tells onResume to re-show the login dialog.
     */
    protected boolean mIsLoggingIn;
    private boolean mWeChatLogin;
    /**
     * Static, so its value outlives this instance; this class only clears it, and onResume reads
     * it to decide whether a pending wechat login keeps its dialog.
     */
    public static boolean sWeChatAccountLoggedIn = false;
    private TextView mPrivacyText;
    /**
     * True while the sync runs; it stops a second sync from starting and makes onResume recreate
     * the syncing dialog.
     */
    private boolean mSyncing;
    private boolean mLoginCanceled;

    /**
     * Returns true only when the stored login is by MI or wechat and the two oversea flags
     * disagree. For example, isOversea true and isMiOversea false gives true & (true ^ false) =
     * true, while both true gives false. Because | and & do not short-circuit, all four Account
     * lookups always run.
     */
    public static boolean isAccountWrongRegion(Context context) {
        boolean isLoginByMI = Account.isLoginByMI(context);
        boolean isLoginByWechat = Account.isLoginByWechat(context);
        boolean isOversea = Account.isOversea(context);
        boolean isMiOversea = Account.isMiOversea(context);
        return (isLoginByMI | isLoginByWechat) & (isOversea ^ isMiOversea);
    }

    protected int contentViewLayoutResId() {
        return R.layout.activity_login;
    }

    protected void initViews() {
        mPrivacyText = (TextView) findViewById(R.id.privacy);
        mPrivacyText.setText(StringSpanUtil.getAgreementSpan(this));
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "OnActivityResult!!");
        // Hands every result to the account manager, so a provider flow that returns through an
        // activity result can complete and reach onSuccess or onError.
        mAccountManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentViewLayoutResId());
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        mAccountManager = AccountManager.getDefault(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Login onDestroy");
        // The dialog and the content views are cleared before the manager reference is dropped; a
        // success arriving after this is caught by the isDestroyed check in onSuccess.
        dismissLoadingDialog();
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        mAccountManager = null;
        super.onDestroy();
    }

    @Override
    public void onError(@NonNull ErrorCode errorCode) {
        Log.e(TAG, "Login Error : " + errorCode);
        mIsLoggingIn = false;
        dismissLoadingDialog();
        onLoginError(errorCode);
    }

    public void onFacebookLogin(View view) {
        // Returns without starting anything when NetworkUtil.offlineChecking reports false or a
        // login is already running, so repeated taps start only one attempt.
        if (!NetworkUtil.offlineChecking(this) || mIsLoggingIn) {
            return;
        }
        Log.i(TAG, "Start Login via Facebook Account...");
        mLoginBy = "facebook";
        // Each start clears both wechat flags and mLoginCanceled, so a cancel or wechat state left
        // over from an earlier attempt cannot affect this one.
        sWeChatAccountLoggedIn = false;
        mWeChatLogin = false;
        mIsLoggingIn = true;
        mLoginCanceled = false;
        Box.putNeedVerifyMail(null);
        mAccountManager.login(this, mLoginBy, this);
        showLoginDialog(false);
    }

    public void onGoogleLogin(View view) {
        if (!NetworkUtil.offlineChecking(this) || mIsLoggingIn) {
            return;
        }
        Log.i(TAG, "Start Login via Google Account...");
        mLoginBy = "google";
        sWeChatAccountLoggedIn = false;
        mWeChatLogin = false;
        mIsLoggingIn = true;
        mLoginCanceled = false;
        Box.putNeedVerifyMail(null);
        mAccountManager.login(this, mLoginBy, this);
        showLoginDialog(false);
    }

    public void onLineLogin(View view) {
        if (!NetworkUtil.offlineChecking(this) || mIsLoggingIn) {
            return;
        }
        Log.i(TAG, "Start Login via Line Account...");
        mLoginBy = "line";
        sWeChatAccountLoggedIn = false;
        mWeChatLogin = false;
        mIsLoggingIn = true;
        mLoginCanceled = false;
        Box.putNeedVerifyMail(null);
        // Uses the login overload with an extra null argument and opens no dialog at this point;
        // onResume still shows one on return because mIsLoggingIn is set.
        mAccountManager.login(this, mLoginBy, null, this);
    }

    protected void onLoginError(ErrorCode errorCode) {
        // After the cancel button is pressed, late errors are dropped, so no toast appears for an
        // abandoned attempt.
        if (mLoginCanceled) {
            Log.w(TAG, "Login Canceled, Abort OnLoginError!!");
            return;
        }

        // For this code the message names what must be installed on the wechat and google paths;
        // any other provider gets the raw code text.
        if ("C030003".equals(errorCode.getErrorCode())) {
            String msg = "Error : C030003";
            if ("wechat".equals(mLoginBy)) {
                msg = getString(R.string.login_need_install_wechat);
            } else if ("google".equals(mLoginBy)) {
                msg = getString(R.string.login_need_install_play_service);
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        // Treated as a user cancel: no toast and no analytics event.
        if ("C010000".equals(errorCode.getErrorCode())) {
            dismissLoadingDialog();
            Log.d(TAG, "User cancelled Login");
            return;
        }

        // Any other code goes to the overridable onLoginErrorTip, which toasts the provider
        // message and logs the code.
        onLoginErrorTip(errorCode);
    }

    protected void onLoginErrorTip(ErrorCode errorCode) {
        Toast.makeText(this, getString(R.string.login_fail) + " : " + errorCode.getErrorMsg(), Toast.LENGTH_LONG).show();
        Analytics.event(this, "LoginError", errorCode.getErrorCode());
    }

    protected void onLoginSuccess() {
        if (mLoginCanceled || mSyncing) {
            Log.w(TAG, "Login canceled : " + mLoginCanceled + ", abort OnLoginSuccess!!");
            return;
        }

        UserInfo userInfo = mAccountManager.getUserInfo();
        Log.d(TAG, "Original UserInfo : " + userInfo);

        showSyncingDialog();
        mSyncing = true;

        isAccountWrongRegion(this);
        // Points Cloud at the hosts chosen by Account.isOversea and Config.isTestHosts before the
        // sync starts, so the sync uses hosts that match the new account.
        Cloud.get().updateHosts(Account.isOversea(this), Config.isTestHosts());

        syncUserData(this, userInfo);
    }

    private void syncUserData(final Context context, UserInfo userInfo) {
        Log.i(TAG, "Sync User Data!!");
        // The consumer runs when the sync finishes; it clears the dialog and mSyncing before
        // branching on the result.
        Account.syncDataAsync(context, userInfo, new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean success) {
                dismissLoadingDialog();
                mSyncing = false;

                if (success) {
                    // If we have login successfully.
                    AccountCallback.onLoginSuccess(context);

                    InitialState.setLogined(true);
                    // Routing order: outside OAuth, missing profile info is handled first, then an
                    // unbound device. Only when neither is needed, or when the screen was opened
                    // for OAuth, is the watch face marked as synced.
                    if (!isFromOauth() && InitialState.isNeedSettingUserInfo()) {
                        InitialState.toSettingUserInfo(context);
                    } else if (!isFromOauth() && InitialState.isNeedBindDevice(context)) {
                        InitialState.toBind(context, true);
                    } else {
                        InitialState.setUserSavedWatchFaceSyncedToWatch(true);
                        if (!isFromOauth()) {
                            InitialState.setInitialled(true);
                            InitialState.toMainPage(context);
                        } else {
                            setResult(RESULT_OK);
                        }
                    }

                    Broadcaster.sendLocalBroadcast(context, "com.normezo.watch.companion.action.LoginSuccess");
                    Log.d(TAG, "Finish!!");
                    Toast.makeText(context, R.string.login_success, Toast.LENGTH_LONG).show();
                    ImageLoader.UserAvatar.download(context.getApplicationContext(), UserInfoManager.get());
                    // Every successful branch ends here, after the broadcast, the toast and the
                    // avatar download, so the login screen closes.
                    finish();
                } else {
                    Log.d(TAG, "Fail Sync!!");
                    Toast.makeText(context, R.string.login_fail_sync, Toast.LENGTH_LONG).show();
                    // On failure the activity stays open, and tapping the title five times quickly
                    // becomes the way to reach feedback.
                    setupHiddenFeedbackEntry();
                }
            }
        });
    }

    // Five quick taps on the title open the feedback page.
    private void setupHiddenFeedbackEntry() {
        final View textView = findViewById(com.normezo.watch.companion.R.id.title);
        if (textView == null) {
            return;
        }

        RxComboClick.Builder builder = new RxComboClick.Builder();
        // Fires once taps reach five with no more than 500 ms between them; the result is observed
        // on the main thread because the handler starts an activity.
        builder.minComboTimesCared(5).maxIntervalMillis(500L).build().start(textView)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer value) {
                openFeedback();
            }
        });
    }

    private void openFeedback() {
        Intent intent = new Intent(this, SettingFeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                // dismissAllowingStateLoss lets this run after state is saved, for example from
                // onDestroy. Any exception is printed, and the reference is cleared either way, so
                // a second call does nothing.
                mLoadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLoadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
        // A success that arrived after destruction is parked in this static flag by onSuccess; the
        // next resume consumes it once and runs the sync.
        if (InitialState.sNeedContinueLoginSuccess) {
            InitialState.sNeedContinueLoginSuccess = false;
            onLoginSuccess();
        } else if (mIsLoggingIn) {
            dismissLoadingDialog();
            // Back from a provider screen with the login still pending: non-wechat flows, and
            // wechat once sWeChatAccountLoggedIn is set, get a cancelable dialog so the user can
            // abandon the wait.
            if (!mWeChatLogin || sWeChatAccountLoggedIn) {
                showLoginDialog(true);
                return;
            }
            // A wechat attempt that returns without the account flag set ends the pending state,
            // so the buttons work again.
            mIsLoggingIn = false;
        } else if (mSyncing) {
            dismissLoadingDialog();
            showSyncingDialog();
        }
    }

    @Override
    public void onSuccess(@NonNull String response) {
        Log.i(TAG, "Login Success : " + response);
        mIsLoggingIn = false;
        dismissLoadingDialog();
        // onLoginSuccess reads mAccountManager, which onDestroy sets to null, so after destruction
        // the success is deferred through InitialState instead.
        if (!isDestroyed()) {
            onLoginSuccess();
        } else {
            InitialState.sNeedContinueLoginSuccess = true;
        }
    }

    public void onWeChatLogin(View view) {
        if (!NetworkUtil.offlineChecking(this) || mIsLoggingIn) {
            return;
        }
        Log.i(TAG, "Start Login via WeChat Account...");
        mLoginBy = "wechat";
        sWeChatAccountLoggedIn = false;
        mWeChatLogin = true;
        mIsLoggingIn = true;
        mLoginCanceled = false;
        // Sets the process default locale to the app's locale before login, so code that reads
        // Locale.getDefault during the login sees the app language.
        Locale.setDefault(AppUtil.getLocale(this));
        mAccountManager.login(this, mLoginBy, this);
        showLoginDialog(false);
        Analytics.event(this, "LoginForWeChat");
    }

    public void onXiaoMiLogin(View view) {
        if (!NetworkUtil.offlineChecking(this) || mIsLoggingIn) {
            return;
        }
        Log.i(TAG, "Start Login via Xiaomi Account...");
        mLoginBy = "xiaomi";
        sWeChatAccountLoggedIn = false;
        mWeChatLogin = false;
        mIsLoggingIn = true;
        mLoginCanceled = false;
        Locale.setDefault(AppUtil.getLocale(this));
        mAccountManager.login(this, mLoginBy, this);
        showLoginDialog(false);
        Analytics.event(this, "LoginForXiaomi");
    }

    @NonNull
    protected AlertDialogFragment showLoginDialog(boolean cancelable) {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(2);
        fragment.setMessage(getString(R.string.hmid_signing_in));
        fragment.setCancelable(cancelable);
        fragment.setCanceledOnTouchOutside(false);
        if (cancelable) {
            fragment.setCancel("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Login Canceled!!");
                    mIsLoggingIn = false;
                    // Marks the attempt as canceled; the callbacks may still arrive, but
                    // onLoginSuccess and onLoginError return early because of this flag.
                    mLoginCanceled = true;
                    if (mWeChatLogin) {
                        mWeChatLogin = false;
                        sWeChatAccountLoggedIn = false;
                    }
                }
            });
        }
        fragment.show(getFragmentManager(), "Login...");
        mLoadingDialog = fragment;
        return fragment;
    }

    @NonNull
    private AlertDialogFragment showSyncingDialog() {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(2);
        fragment.setMessage(getString(R.string.syncing));
        fragment.setCancelable(false);
        // show throws IllegalStateException once state is saved; the exception is printed and the
        // fragment is still stored, so dismissLoadingDialog can reach it.
        try {
            fragment.show(getFragmentManager(), "LoginSyncing");
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        mLoadingDialog = fragment;
        return fragment;
    }
}
