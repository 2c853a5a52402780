package com.normezo.passport.v2.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.ext.RequestManager;
import com.normezo.passport.AccountApi;
import com.normezo.passport.Configs;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.PanLog;
import com.normezo.passport.entity.AppInfo;
import com.normezo.passport.entity.Device;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Profile;
import com.normezo.passport.entity.Token;
import com.normezo.passport.net.EntityRequest;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.utils.Utils;

import java.util.Collections;
import java.util.Locale;

/**
 * The account API that AccountManager uses: AccountApi's flows, the login of the ID server's
 * second version (a code with its grant type, for the account service's own tokens) and the
 * account's profile from the user service.
 */
public class AccountApiV2 extends AccountApi {

    public AccountApiV2(Context context) {
        super(context);
    }

    /**
     * The third-party login of AccountApi; the country of its account search comes from the
     * phone's locale.
     */
    public void login(Activity activity, String provider, String countryCode, Callback<String, ErrorCode> callback) {
        PanLog.d("login " + provider + " country " + countryCode);
        login(activity, provider, callback);
    }

    /**
     * Logs in at the ID index server with code (of grantType) and stores the login token it gives.
     */
    public static void loginV2(Context context, final String provider, String grantType, String thirdName,
            String code, String countryCode, final Callback<String, ErrorCode> callback) {
        final Context ctx = context.getApplicationContext();
        AppInfo app = Utils.getAppInfo(ctx);
        Device device = Utils.getDeviceCache(ctx);
        WebAPI.loginV2(ctx, provider, thirdName, app.getAppId(), grantType, code, device.getDeviceid(),
                device.getDeviceModel(), app.getVersion(), countryCode, Locale.getDefault().getLanguage(),
                app.buildParams(), new WebAPI.HttpCallback<LoginToken>() {
                    @Override
                    public void onSuccess(LoginToken token) {
                        if (!TextUtils.isEmpty(token.getErrorCode())) {
                            onErrorCallback(callback, entity2Error(token));
                        } else {
                            refreshLoginToken(ctx, token, callback);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        onErrorCallback(callback, WebAPI.getError(error));
                    }
                });
    }

    /**
     * The current account's profile; blocks, so not on the main thread. Null on failure.
     */
    public Profile getProfile() {
        Token token = getToken();
        return getProfile(token.getUid(), token.getAccessToken());
    }

    /**
     * The profile of userId, read with its app token; blocks. Null on failure.
     */
    public Profile getProfile(String userId, String token) {
        RequestFuture<Profile> future = RequestFuture.newFuture();
        RequestManager.getDefault(mContext).add(profileRequest(userId, token, future, future));
        try {
            return future.get();
        } catch (Exception e) {
            PanLog.e("getProfile " + WebAPI.getError(e));
            return null;
        }
    }

    public void getProfile(final Callback<Profile, String> callback) {
        getToken(false, new Callback<String, ErrorCode>() {
            @Override
            public void onSuccess(String appToken) {
                getProfile(getCurrentUid(), appToken, callback);
            }

            @Override
            public void onError(ErrorCode error) {
                callback.onError(error.getErrorCode());
            }
        });
    }

    public void getProfile(String userId, String token, final Callback<Profile, String> callback) {
        RequestManager.getDefault(mContext).add(profileRequest(userId, token, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile profile) {
                callback.onSuccess(profile);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(WebAPI.getError(error));
            }
        }));
    }

    private EntityRequest<Profile> profileRequest(String userId, String token, Response.Listener<Profile> listener,
            Response.ErrorListener errorListener) {
        EntityRequest<Profile> request = new EntityRequest<>(Request.Method.GET,
                Configs.getUserDomain() + String.format(Configs.PATH.PROFILE, userId), null, Profile.class,
                listener, errorListener);
        request.setHeaders(Collections.singletonMap("apptoken", token));
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        return request;
    }
}
