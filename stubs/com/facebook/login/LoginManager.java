package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stands in for the Facebook SDK's LoginManager (the Facebook login is not rebuilt): a login signs
 * in this phone's stand-in Facebook user at once with a new token, delivered to the registered
 * callback on the main thread; logOut forgets the token.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String USER_ID = UUID.randomUUID().toString();
    private FacebookCallback<LoginResult> mCallback;
    private AccessToken mCurrent;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mCurrent = new AccessToken("fb-" + UUID.randomUUID(), USER_ID);
        final FacebookCallback<LoginResult> callback = mCallback;
        final LoginResult result = new LoginResult(mCurrent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        mCurrent = null;
    }
}
