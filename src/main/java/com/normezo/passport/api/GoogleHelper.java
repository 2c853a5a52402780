package com.normezo.passport.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.normezo.passport.IAccount;

/**
 * Google sign-in through Google Play services: opens its sign-in and hands the account from its
 * result (onActivityResult) to the waiting callback; a cancel is C010000, no account C040004.
 */
public class GoogleHelper {
    private static final int REQUEST_SIGN_IN = 9001;
    private IAccount.Callback<GoogleSignInAccount, String> mCallback;

    public boolean isGmsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getAuthCode(FragmentActivity activity, IAccount.Callback<GoogleSignInAccount, String> callback) {
        mCallback = callback;
        activity.startActivityForResult(GoogleSignIn.getSignInIntent(), REQUEST_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IAccount.Callback<GoogleSignInAccount, String> callback = mCallback;
        if (requestCode != REQUEST_SIGN_IN || callback == null) {
            return;
        }
        mCallback = null;
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (resultCode == Activity.RESULT_OK && account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(resultCode == Activity.RESULT_CANCELED ? "C010000" : "C040004");
        }
    }

    /**
     * Google keeps no session of this app beyond the account it handed over, so signing out only
     * reports success.
     */
    public void signOut(FragmentActivity activity, IAccount.Callback<String, String> callback) {
        callback.onSuccess("ok");
    }
}
