/*
 * Drives account logout as one shared state machine, with an optional data backup first.
 * logoutWithDataSync runs the watch backup and the cloud uploads of settings and user info on a
 * new thread, then performs the passport logout; logout skips the backup. Each transition sets
 * state and calls notifyStateChanged. On the main thread that calls the listener directly;
 * elsewhere it pushes the state through the Rx emitter, and observeOn hands it to the listener on
 * the main thread. release resets listener, state and subscription so that another logout can
 * start.
 */
package com.normezo.watch.companion.account;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sync.SyncManager;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AccountLogoutHelper {
    /**
     * Positive states mean a logout is in progress and block logoutWithDataSync; zero and the
     * negative result states let a new one start.
     */
    public static final int STATE_NONE = 0;

    public static final int STATE_START = 1;

    public static final int STATE_SYNC_DATA_START = 2;

    public static final int STATE_SYNC_DATA_SUCCESS = -1;

    public static final int STATE_SYNC_DATA_FAIL = -2;

    public static final int STATE_LOGOUT = 3;

    public static final int STATE_SUCCESS = -3;

    public static final int STATE_FAIL = -4;

    private int state;

    private Consumer<Integer> stateListener;

    private Disposable disposable;

    /**
     * Set inside the Observable's subscribe on the worker thread and used only for notifications
     * made off the main thread.
     */
    private ObservableEmitter<? super Integer> emitter;

    private static AccountLogoutHelper instance;

    /**
     * Lazily creates one shared instance, so state, listener and subscription persist between
     * callers until release().
     */
    public static AccountLogoutHelper getHelper() {
        if (instance == null) {
            instance = new AccountLogoutHelper();
        }
        return instance;
    }

    private AccountLogoutHelper() {}

    /**
     * Runs three steps in order, each only if the previous one succeeded: the watch backup
     * (skipped, and counted as success, when no bound device is connected), the settings upload,
     * then the user info upload. Example: if the backup fails, neither upload runs and false is
     * returned.
     */
    private boolean syncDataBeforeLogout(Context context, Transporter transporter) {
        Log.i("Account-LogoutHelper", "Logout Syncing Data Start...");
        boolean success = true;
        //发送数据同步指令
        if (DeviceManager.getManager(context).isBoundDeviceConnected()) {
            success = SyncManager.getManager().backupFromWatch(context, transporter);
        }
        //同步UserSettings
        if (success) {
            success = UserSettingsManager.getManager(context).syncAllToCloud().success;
        }
        //同步UserInfo
        if (success) {
            success = SyncUtil.syncUserInfoToCloud(context, UserInfoManager.get());
        }
        Log.i("Account-LogoutHelper", "Logout Syncing Data End : " + success);
        return success;
    }

    /**
     * A new default listener is created on each call, unless the listener of a failed data sync
     * waits for this logout. On success it opens login and resets this helper.
     */
    public void logout(final FragmentActivity activity, final boolean clearData) {
        // The existing listener is kept only after a data-sync failure, so the caller of
        // logoutWithDataSync also receives STATE_LOGOUT and the final state of this retry.
        if (stateListener == null || state != STATE_SYNC_DATA_FAIL) {
            stateListener = new Consumer<Integer>() {
                @Override
                public void accept(@NonNull Integer state) {
                    Log.d("Account-LogoutHelper", "OnLogoutStateChanged : " + state);
                    if (STATE_SUCCESS == state) {
                        InitialState.toLogin(activity);
                        release();
                    }
                }
            };
        }
        performLogout(activity, clearData, stateListener);
    }

    public void logoutWithDataSync(final FragmentActivity activity,
                                   final Transporter transporter,
                                   @NonNull Consumer<Integer> callback) {
        Log.i("Account-LogoutHelper", "Logout Async Start...");
        // A second call while a logout is in progress is ignored, and its callback never hears
        // back.
        if (state > STATE_NONE) {
            Log.w("Account-LogoutHelper", "Logout Cancel : already Started!!");
            return;
        }
        // Disposes any earlier subscription and clears the old emitter before the new listener is
        // installed.
        release();
        stateListener = callback;

        state = STATE_START;
        // Runs on the caller's thread. On the main thread the listener gets STATE_START directly;
        // on another thread release() has just cleared the emitter, so this state is not
        // delivered.
        notifyStateChanged();

        disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Stored so that notifyStateChanged, called from this worker thread, can route
                // states through observeOn to the listener on the main thread.
                AccountLogoutHelper.this.emitter = emitter;

                state = STATE_SYNC_DATA_START;
                notifyStateChanged();
                boolean success = syncDataBeforeLogout(activity, transporter);
                state = success ? STATE_SYNC_DATA_SUCCESS : STATE_SYNC_DATA_FAIL;
                notifyStateChanged();
                if (success) {
                    // Passes clearData true, so a successful data-sync logout always wipes account
                    // data in onLogoutSuccess.
                    performLogout(activity, true, stateListener);
                } else {
                    onSyncFailure();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stateListener, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Runs on the main thread because of observeOn, so notifyStateChanged
                        // calls the listener directly.
                        Log.w("Account-LogoutHelper", "Logout Syncing Data Error : " + throwable);
                        state = STATE_SYNC_DATA_FAIL;
                        notifyStateChanged();
                        onSyncFailure();
                    }
                });
    }

    public void notifyStateChanged() {
        // On the main thread the listener is called directly and any exception it throws is
        // printed. On other threads the state goes through the emitter, and with no emitter it is
        // dropped.
        boolean isMainUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainUiThread) {
            if (stateListener != null) {
                try {
                    stateListener.accept(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (emitter != null) {
                emitter.onNext(state);
            }
        }
    }

    private void performLogout(final FragmentActivity activity, final boolean clearData, @NonNull final
                              Consumer<Integer> callback) {
        Log.i("Account-LogoutHelper", "Logout...");
        // Replaces the listener, so every later state from this logout goes to callback.
        stateListener = callback;
        state = STATE_LOGOUT;
        notifyStateChanged();
        AccountManager.getDefault(activity)
                .logout(activity, new IAccount.Callback() {
                    public void onLogoutFailure(ErrorCode messageError) {
                        Log.w("Account-LogoutHelper", "Logout Failed : " + messageError);
                        // getErrorCode() is checked for null because String.contains throws on a
                        // null argument. A code found within the text "0105,0108" is handled
                        // exactly like a successful logout, including the call to onLogoutSuccess.
                        if (messageError.getErrorCode() != null && "0105,0108".contains(messageError.getErrorCode())) {
                            state = STATE_SUCCESS;
                            notifyStateChanged();
                            AccountCallback.onLogoutSuccess(activity, clearData);
                        } else {
                            state = STATE_FAIL;
                            notifyStateChanged();
                            onSyncFailure();
                        }
                    }

                    public void onLogoutSuccessMessage(String message) {
                        Log.d("Account-LogoutHelper", "Logout Success : " + message);
                        state = STATE_SUCCESS;
                        notifyStateChanged();
                        AccountCallback.onLogoutSuccess(activity, clearData);
                    }

                    @Override
                    public void onError(Object error) {
                        onLogoutFailure((ErrorCode) error);
                    }

                    @Override
                    public void onSuccess(Object message) {
                        onLogoutSuccessMessage((String) message);
                    }
                });
    }

    private void onSyncFailure() {

    }

    /**
     * Resetting state to STATE_NONE re-enables logoutWithDataSync. Once the emitter is cleared,
     * any state change made off the main thread is dropped.
     */
    public void release() {
        stateListener = null;
        state = STATE_NONE;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        emitter = null;
    }
}
