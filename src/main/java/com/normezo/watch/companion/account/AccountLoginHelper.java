/*
 * Wraps the passport relogin call and reports its progress to a Consumer as integer states:
 * STATE_START before the request, then STATE_SUCCESS or STATE_FAIL from the passport callback.
 */
package com.normezo.watch.companion.account;

import android.content.Context;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Consumer;

public class AccountLoginHelper {
    /**
     * Each call returns a new helper; no state is kept between calls.
     */
    public static AccountLoginHelper getHelper() {
        return new AccountLoginHelper();
    }

    public static final int STATE_NONE = 0;

    public static final int STATE_START = 1;

    /**
     * Result states are negative, which sets them apart from the positive in-progress STATE_START.
     */
    public static final int STATE_SUCCESS = -1;

    public static final int STATE_FAIL = -2;

    public void reLogin(final Context context, final Consumer<Integer> callback) {
        Log.d("Account-LoginHelper", "Re-login...");
        // Exceptions thrown by the listener are printed and swallowed, so relogin still starts and
        // listener errors do not propagate into the passport callback.
        try {
            callback.accept(STATE_START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountManager
                .getDefault(context)
                .relogin(new IAccount.Callback() {
                    public void onReloginFailure(ErrorCode messageError) {
                        Log.d("Account-LoginHelper", "Re-login Error : " + messageError);
                        try {
                            callback.accept(STATE_FAIL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onReloginSuccess(String message) {
                        Log.d("Account-LoginHelper", "Re-login Success : " + message);
                        try {
                            callback.accept(STATE_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The untyped passport callbacks cast their argument, to ErrorCode on error
                    // and to String on success, before calling the typed handlers.
                    @Override
                    public void onError(Object error) {
                        onReloginFailure((ErrorCode) error);
                    }

                    @Override
                    public void onSuccess(Object message) {
                        onReloginSuccess((String) message);
                    }
                });
    }


}
