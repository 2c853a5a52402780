package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stands in for the Facebook SDK's LoginManager (the Facebook login is not rebuilt): a login signs
 * in this phone's stand-in Facebook user (the same one each time) at once with a new token,
 * delivered to the registered callback on the main thread; logOut forgets the token. The token is in
 * the form of an ID token (header.claims.signature, unsigned) whose claims name the user (sub,
 * name), as the account service learns them for a token.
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
        String claims = "{\"sub\":\"" + USER_ID + "\",\"name\":\"Facebook User\",\"jti\":\"" + UUID.randomUUID() + "\"}";
        mCurrent = new AccessToken("e30." + Base64.encodeToString(claims.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".", USER_ID);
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
