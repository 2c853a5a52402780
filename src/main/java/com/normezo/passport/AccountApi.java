package com.normezo.passport;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.normezo.passport.api.GoogleHelper;
import com.normezo.passport.entity.AccessToken;
import com.normezo.passport.entity.AppInfo;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindList;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.Device;
import com.normezo.passport.entity.Domain;
import com.normezo.passport.entity.Entity;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Result;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.entity.TpaConfig;
import com.normezo.passport.entity.UserInfo;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AccountApi
 * <p/>
 * <ul>
 * <li>{@link #getAccessToken()}</li>
 * <li>{@link #getCurrentRegion()}</li>
 * <li>{@link #getCurrentUid()}</li>
 * <li>{@link #getLocalToken()}</li>
 * <li>{@link #getUserInfo()}</li>
 * <li>{@link #isLogin()}</li>
 * <li>{@link #login(android.app.Activity, String, Callback)}</li>
 * <li>{@link #loginIdAuthServer(android.content.Context, String, String, String, Callback)}</li>
 * <li>{@link #logout(Callback)}</li>
 * <li>{@link #offlineLogout()}</li>
 * <li>{@link #relogin(Callback)}</li>
 * <li>{@link #listAccount(Callback)}</li>
 * <li>{@link #bindAccount(android.app.Activity, String, Callback)}</li>
 * <li>{@link #unbindAccount(String, String, Callback)}</li>
 * <li>{@link #verifyAccessToken(String, Callback)}</li>
 * <li>{@link #onActivityResult(int, int, android.content.Intent)}</li>
 * </ul>
 * </p>
 */
public class AccountApi implements IAccount {
    /**
     * Always the application context, taken in the constructor, so a long-lived instance never
     * holds on to the Activity that created it.
     */
    protected Context mContext;
    /**
     * Created lazily by the Google login branch, offlineLogout and signOutForGoogle, and reused
     * afterwards; onActivityResult forwards to it only while mProvider is "google".
     */
    protected GoogleHelper mGoogleHelper;
    /**
     * Static, so it is shared by every AccountApi instance. The Facebook login branch sets it and
     * clear() nulls it, and clear() runs before every result posted by onErrorCallback or
     * onSuccessCallback, so Facebook results can only be forwarded while a login is still pending.
     */
    protected static CallbackManager mFacebookCallbackManager;
    /**
     * One worker thread per instance. It runs login setup and every async getToken call in
     * submission order, so at most one token refresh started from here is in flight at a time.
     */
    protected final ExecutorService mExecutor;
    /**
     * Provider of the latest login call, set before any checks run; onActivityResult uses it to
     * decide which SDK receives the activity result.
     */
    protected String mProvider;
    /**
     * Config of the provider most recently resolved by login, bindAccount or unbindAccount.
     * Callbacks read this field when they fire rather than a copy taken at call time, so a later
     * call to one of those methods replaces what an earlier call's callbacks see.
     */
    protected TpaConfig mTpac;

    /**
     * Fails fast on a null context because every cache read through Keeper and every WebAPI call
     * goes through mContext.
     */
    public AccountApi(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mContext = context.getApplicationContext();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Drops the static Facebook callback manager. Both result helpers call it before the listener
     * runs, which ends forwarding of Facebook activity results after any login outcome.
     */
    public static void clear() {
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager = null;
        }
    }

    /**
     * Turns a server entity into an ErrorCode that carries the same code; a null entity gives
     * null. The mutime fields are copied only when the code is "0108", and getToken(boolean)
     * copies them on to the Token in the same case.
     */
    public static ErrorCode entity2Error(Entity entity) {
        if (entity == null) {
            return null;
        }
        ErrorCode errorCode = new ErrorCode(entity.getErrorCode());
        if (TextUtils.equals("0108", entity.getErrorCode())) {
            errorCode.setMutime(entity.getMutime());
            errorCode.setMutimeLong(entity.getMutimeLong());
        }
        return errorCode;
    }

    /**
     * Answers from the cache only, calling the listener directly on the current thread.
     * getInnerToken calls it after any refresh, so it reads back the app token that syncAppToken
     * has just saved. A missing token or an empty app token gives C050005.
     */
    private void getLocalToken(final Callback<String, ErrorCode> listener) {
        if (listener == null) {
            return;
        }
        Token token = getLocalToken();
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            listener.onError(new ErrorCode("C050005"));
        } else {
            listener.onSuccess(token.getAccessToken());
        }
    }

    /**
     * Id auth use oauth_code
     */
    @Deprecated
    public static void loginIdAuth(final Context context, final String provider, final String thirdPartyUid, final String thirdName, final String authCode, final String region, final Callback<String, ErrorCode> callback) {
        // Chooses the ID server, stores it under "domain_key", then sends the third-party login.
        // Facebook and Google first try a cached server keyed by provider and third-party uid.
        // normezo always uses the fixed US server. Every other provider, and Facebook or Google
        // without a cached entry, asks the server to search for an existing account. The context
        // is reduced to the application context before the async callbacks capture it.
        final Context ctx = context.getApplicationContext();
        if (PanLog.isLoggable()) {
            PanLog.d("loginIdAuth provider[" + provider + "] thirdPartyUid[" + thirdPartyUid + "] thirdName[" + thirdName + "] region[" + region + "]");
        }
        // Device and app info are read once and shared by the search request and the login request
        // that may follow it.
        final Device device = Utils.getDeviceCache(ctx);
        final AppInfo appInfo = Utils.getAppInfo(ctx);
        // One callback serves all three branches below. A body with an error code becomes an
        // ErrorCode through entity2Error; any other body is handed to refreshLoginToken, which
        // saves it and reports "ok".
        final WebAPI.HttpCallback<LoginToken> httpCallback = new WebAPI.HttpCallback<LoginToken>() {
            @Override
            public void onFailure(VolleyError error) {
                String errorcode = WebAPI.getError(error);
                PanLog.d("thirdPartyLogin error" + errorcode);
                onErrorCallback(callback, errorcode);
            }

            @Override
            public void onSuccess(LoginToken entity) {
                if (!TextUtils.isEmpty(entity.getErrorCode())) {
                    onErrorCallback(callback, entity2Error(entity));
                } else {
                    refreshLoginToken(ctx, entity, callback);
                }
            }
        };

        // Only Facebook and Google logins consult the per-user server cache. Debug and release
        // builds keep separate mapping entries, so a server recorded against the test setup is not
        // reused against production, and the reverse.
        if (TextUtils.equals(provider, "facebook") || TextUtils.equals(provider, "google")) {
            PanLog.d("Read domain cache for " + provider);
            Map<String, String> domainMapping;
            if (Configs.isDebugMode) {
                domainMapping = Keeper.readEntity(ctx, "domain_debug_mapping_key", Map.class);
            } else {
                domainMapping = Keeper.readEntity(ctx, "domain_mapping_key", Map.class);
            }
            String serverUrl = null;
            if (domainMapping != null) {
                // The cache key is built from provider and third-party uid, so each external
                // account remembers its own server.
                String key = Keeper.buildKeyForDomainCache(provider, thirdPartyUid);
                serverUrl = domainMapping.get(key);
            }
            // A force flag overrides a cache hit as well as a miss, so while it is set the search
            // request is never sent for that provider and the fixed US server, test or product by
            // mode, is used.
            if (Configs.facebookForcePointToUs && TextUtils.equals(provider, "facebook")) {
                serverUrl = Configs.ID_SERVER_US_PRODUCT;
                if (Configs.isDebugMode) {
                    serverUrl = Configs.ID_SERVER_US_TEST;
                }
                PanLog.d("facebook point to us -> url:" + serverUrl);
            }
            if (Configs.googleForcePointToUs && TextUtils.equals(provider, "google")) {
                serverUrl = Configs.ID_SERVER_US_PRODUCT;
                if (Configs.isDebugMode) {
                    serverUrl = Configs.ID_SERVER_US_TEST;
                }
                PanLog.d("google point to us -> url:" + serverUrl);
            }
            // thirdPartyLogin takes no server URL, so the chosen server is recorded under
            // "domain_key" before the login request is sent. On a hit the login uses the caller's
            // authCode with no token id.
            if (!TextUtils.isEmpty(serverUrl)) {
                PanLog.d("Hit domain cache");
                boolean saved = Keeper.writeEntity(ctx, "domain_key", new Domain(serverUrl));
                if (saved) {
                    PanLog.d("Get id server url " + serverUrl);
                    thirdPartyLogin(ctx, device, appInfo, thirdName, provider, authCode, null, region, httpCallback);
                }
                return;
            }
        }
        // normezo skips both the cache and the search and goes straight to the fixed US server for
        // the current mode. If the server cannot be written under "domain_key", the caller gets
        // C020004 and no request is sent.
        if (TextUtils.equals(provider, "normezo")) {
            final Domain domain = new Domain();
            if (Configs.isDebugMode) {
                domain.setIdDns(Configs.ID_SERVER_US_TEST);
            } else {
                domain.setIdDns(Configs.ID_SERVER_US_PRODUCT);
            }
            final String serverUrl = domain.getIdDns();
            PanLog.d("No search domain:" + domain);
            boolean saved = Keeper.writeEntity(ctx, "domain_key", domain);
            if (saved) {
                PanLog.d("Get id server url " + serverUrl);
                thirdPartyLogin(ctx, device, appInfo, thirdName, provider, authCode, null, region, httpCallback);
            } else {
                onErrorCallback(callback, "C020004");
            }
            return;
        }
        // Used only to log how long the search took.
        final long searchDomainStartTime = System.currentTimeMillis();
        // Every other path ends here: wechat, xiaomi, normezo_phone, and Facebook or Google
        // without a cached or forced server. The caller's authCode travels as third_token.
        searchExistingUserAccount(ctx, provider, device, appInfo, thirdName, authCode, region, new WebAPI.HttpCallback<Result>() {
            @Override
            public void onFailure(VolleyError error) {
                String errorcode = WebAPI.getError(error);
                PanLog.d("searchExistingUserAccount error" + errorcode);
                onErrorCallback(callback, errorcode);
            }

            @Override
            public void onSuccess(Result entity) {
                // A server error in the body is reported by its raw code string, so no mutime
                // fields are attached, unlike the login callback above.
                if (!TextUtils.isEmpty(entity.getErrorCode())) {
                    onErrorCallback(callback, entity.getErrorCode());
                    return;
                }
                // The login proceeds only when result is "ok", a domain is present and its idDns
                // is non-empty. Every other outcome falls through to C020004 at the end.
                if (TextUtils.equals(entity.getResult(), "ok")) {
                    if (entity.getDomain() != null) {
                        Domain domain = entity.getDomain();
                        String serverUrl = domain.getIdDns();
                        PanLog.d("search domain:" + domain);
                        AccessToken accessToken = entity.getAccessToken();
                        if (!TextUtils.isEmpty(serverUrl)) {
                            // The server found is stored for this provider and uid in the mapping
                            // for the current mode, by reading the map, adding the entry and
                            // writing it back, so the next login by the same account hits the
                            // cache.
                            if (TextUtils.equals(provider, "facebook") || TextUtils.equals(provider, "google")) {
                                if (Configs.isDebugMode) {
                                    Map<String, String> domainMapping = Keeper.readEntity(ctx, "domain_debug_mapping_key", Map.class);
                                    if (domainMapping == null) {
                                        domainMapping = new HashMap<>();
                                    }
                                    String key = Keeper.buildKeyForDomainCache(provider, thirdPartyUid);
                                    domainMapping.put(key, serverUrl);
                                    Keeper.writeEntity(ctx, "domain_debug_mapping_key", domainMapping);
                                } else {
                                    Map<String, String> domainMapping = Keeper.readEntity(ctx, "domain_mapping_key", Map.class);
                                    if (domainMapping == null) {
                                        domainMapping = new HashMap<>();
                                    }
                                    String key = Keeper.buildKeyForDomainCache(provider, thirdPartyUid);
                                    domainMapping.put(key, serverUrl);
                                    Keeper.writeEntity(ctx, "domain_mapping_key", domainMapping);
                                }
                                // For Facebook, Google and normezo_phone the login is sent with the
                                // caller's original authCode in place of the token returned by the
                                // search. The tokenId from the search is still passed.
                                accessToken.setToken(authCode);
                                PanLog.d("cache domain url for " + provider);
                            }
                            if (TextUtils.equals(provider, "normezo_phone")) {
                                accessToken.setToken(authCode);
                            }
                            // The server is recorded under "domain_key" before the request, as on
                            // the cache path. For wechat and xiaomi the token returned by the
                            // search replaces the caller's code; the search's token id is passed
                            // for every provider.
                            boolean saved = Keeper.writeEntity(ctx, "domain_key", domain);
                            if (saved) {
                                if (PanLog.isLoggable()) {
                                    PanLog.d("Search get id server url " + serverUrl + " cost time " + (System.currentTimeMillis() - searchDomainStartTime));
                                }
                                thirdPartyLogin(ctx, device, appInfo, thirdName, provider, accessToken.getToken(), accessToken.getTokenId(), region, httpCallback);
                                return;
                            }
                        }
                    }
                }
                // Reached when the result is not "ok", the domain or its idDns is missing, or the
                // domain write failed.
                onErrorCallback(callback, "C020004");
            }
        });
    }

    /**
     * Posts to the main thread, so the listener runs there whichever thread reported the failure.
     * The static Facebook and WXEntryProxyActivity state is reset before the listener runs, so
     * anything the listener sets up from inside onError is left in place. A null listener still
     * causes the reset.
     */
    public static <S> void onErrorCallback(final Callback<S, ErrorCode> listener, final ErrorCode errorCode) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                WXEntryProxyActivity.clear();
                if (listener != null) {
                    PanLog.d("##Callback Error " + errorCode);
                    listener.onError(errorCode);
                }
            }
        });
    }

    /**
     * Convenience form that wraps a code string through ErrorCode.builder before posting.
     */
    public static <S> void onErrorCallback(final Callback<S, ErrorCode> listener, final String code) {
        onErrorCallback(listener, ErrorCode.builder(code));
    }

    /**
     * Also posts to the main thread, but WXEntryProxyActivity is cleared after the listener runs
     * rather than before, so WeChat state set up from inside onSuccess is reset again.
     */
    public static <S> void onSuccessCallback(final Callback<S, ErrorCode> listener, final S result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                if (listener != null) {
                    PanLog.d("##Callback Success");
                    listener.onSuccess(result);
                }
                WXEntryProxyActivity.clear();
            }
        });
    }

    /**
     * Both last-update stamps are set to now in milliseconds; getInnerToken measures its renewal
     * windows from these stamps. The nickname is URL-decoded as UTF-8, so "A%20B" or "A+B" becomes
     * "A B", and a decoding failure keeps the encoded form. A failed save, or any exception such
     * as missing token info, gives C020004.
     */
    public static void refreshLoginToken(final Context context, final LoginToken token, final Callback<String, ErrorCode> listener) {
        try {
            PanLog.d(String.valueOf(token));
            long currentTime = System.currentTimeMillis();
            TokenInfo tokenInfo = token.getTokenInfo();
            tokenInfo.setLastUpdateAppTtl(currentTime);
            tokenInfo.setLastUpdateTtl(currentTime);
            UserInfo userInfo = token.getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickName())) {
                try {
                    userInfo.setNickName(URLDecoder.decode(userInfo.getNickName(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean success = Keeper.saveToken(context, token);
            if (success) {
                onSuccessCallback(listener, "ok");
            } else {
                PanLog.d("LoginTken save error");
                onErrorCallback(listener, "C020004");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PanLog.d("LoginTken save error");
            onErrorCallback(listener, "C020004");
        }
    }

    /**
     * Builds the account search request. A null region falls back to the device locale's country,
     * while an empty one is sent as is. grant_type is set only for facebook and normezo_phone
     * (access_token) and google (request_token); other providers send none.
     */
    private static void searchExistingUserAccount(Context context, String loginProvider, Device device, AppInfo appInfo, String thirdName, String thirdToken, String region, WebAPI.HttpCallback<Result> httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("third_name", thirdName);
        params.put("app_name", appInfo.getAppId());
        params.put("device_id_type", device.getDeviceidType());
        params.put("device_id", device.getDeviceid());
        // Only null falls back to the device locale, so a device in en_US sends "US"; an empty
        // string is sent unchanged.
        if (region == null) {
            region = Locale.getDefault().getCountry();
        }
        params.put("region", region);
        // The language always comes from the device locale, for example "en", whatever region was
        // passed.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("source", appInfo.buildParams());
        params.put("device_model", device.getDeviceModel());
        params.put("os_version", Configs.SDK_VERSION);
        if (TextUtils.equals(loginProvider, "facebook") || TextUtils.equals(loginProvider, "normezo_phone")) {
            params.put("grant_type", "access_token");
        }
        if (TextUtils.equals(loginProvider, "google")) {
            params.put("grant_type", "request_token");
        }
        params.put("third_token", thirdToken);
        WebAPI.searchExistingUserAccount(context, loginProvider, params, httpCallback);
    }

    /**
     * Ends the Facebook SDK session on the device; both logout paths call it before clearing the
     * stored token.
     */
    private void signOutForFacebook() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    /**
     * Builds the login request. grant_type starts as access_token and is overwritten for google
     * because the later put replaces the value under the same key, so the order of these puts
     * matters. third_token_id and user_region are sent only when non-empty; unlike the search, a
     * null region is left out rather than replaced by the locale.
     */
    private static void thirdPartyLogin(final Context context, Device device, AppInfo appInfo, String thirdName, String loginProvider, String token, String tokenId, String region, WebAPI.HttpCallback<LoginToken> httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("third_name", thirdName);
        params.put("app_name", appInfo.getAppId());
        params.put("device_id_type", device.getDeviceidType());
        params.put("device_id", device.getDeviceid());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("source", appInfo.buildParams());
        params.put("device_model", device.getDeviceModel());
        params.put("os_version", Configs.SDK_VERSION);
        params.put("grant_type", "access_token");
        params.put("third_token", token);
        if (!TextUtils.isEmpty(tokenId)) {
            params.put("third_token_id", tokenId);
        }
        if (TextUtils.equals(loginProvider, "google")) {
            params.put("grant_type", "request_token");
        }
        if (!TextUtils.isEmpty(region)) {
            params.put("user_region", region);
        }
        WebAPI.thirdPartyLogin(context, loginProvider, params, httpCallback);
    }

    /**
     * Passes no code and no country code, so only wechat and xiaomi can succeed this way;
     * normezo_phone needs the longer form and otherwise fails with C020004.
     */
    @Override
    public void bindAccount(Activity activity, String provider, Callback<BindResult, ErrorCode> callback) {
        bindAccount(activity, provider, null, null, callback);
    }

    /**
     * A null callback or empty provider only logs and returns, since there is no one to report to.
     * The checks then run in order: config read failure C030000, no config map C030002, unknown or
     * invalid provider config C030001, null activity C020005. An app token is fetched before any
     * provider-specific step.
     */
    @Override
    public void bindAccount(final Activity activity, final String provider, final String code, final String countryCode, final Callback<BindResult, ErrorCode> callback) {
        if (callback == null || TextUtils.isEmpty(provider)) {
            PanLog.e("bindAccount callback or provider is null");
            return;
        }
        PanLog.d("bindAccount provider " + provider);
        Map<String, TpaConfig> tpacMap;
        try {
            tpacMap = Utils.getTpaConfigs(mContext);
        } catch (IOException e) {
            onErrorCallback(callback, "C030000");
            return;
        }
        if (tpacMap == null) {
            PanLog.d("C030002");
            onErrorCallback(callback, "C030002");
            return;
        }
        mTpac = tpacMap.get(provider);
        if (mTpac == null || !Utils.verifyParamByTpac(provider, mTpac)) {
            onErrorCallback(callback, "C030001");
            return;
        }
        if (activity == null) {
            PanLog.e("bindAccount error {activity is null}");
            onErrorCallback(callback, "C020005");
            return;
        }

        // getToken(false, ...) runs on the worker thread and getLocalToken calls back directly, so
        // the provider branches below run on that worker thread, not the main thread.
        getToken(false, new Callback<String, ErrorCode>() {
            @Override
            public void onError(ErrorCode errorCode) {
                onErrorCallback(callback, errorCode);
            }

            @Override
            public void onSuccess(final String appToken) {
                if (TextUtils.equals("wechat", provider)) {
                    try {
                        // The WeChat code arrives later through WXEntryProxyActivity, so the
                        // callback is registered before the request is sent. That code is then
                        // exchanged with the request_token grant together with the app token.
                        WXEntryProxyActivity.setCallback(new Callback<String, ErrorCode>() {
                            @Override
                            public void onError(ErrorCode error) {
                                onErrorCallback(callback, error);
                            }

                            @Override
                            public void onSuccess(String code) {
                                WebAPI.bindAccount(mContext, mTpac.getThirdName(), code, "request_token", appToken, countryCode, new WebAPI.HttpCallback<BindResult>() {
                                    @Override
                                    public void onFailure(VolleyError error) {
                                        String errorCode = WebAPI.getError(error);
                                        PanLog.d("bindAccount error" + errorCode);
                                        onErrorCallback(callback, errorCode);
                                    }

                                    @Override
                                    public void onSuccess(BindResult entity) {
                                        onSuccessCallback(callback, entity);
                                    }
                                });
                            }
                        });
                        WXEntryProxyActivity.setTpaConfig(mTpac, 2);
                        // When WeChat is missing the caller gets C030003, and onErrorCallback also
                        // resets the WXEntryProxyActivity state registered just above.
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, mTpac.getAppId(), false);
                        if (!api.isWXAppInstalled()) {
                            onErrorCallback(callback, "C030003");
                            return;
                        }
                        api.registerApp(mTpac.getAppId());
                        SendAuth.Req req = new SendAuth.Req();
                        // Only the first scope entry is sent. An empty scope list throws here and
                        // is reported through the catch below as C030002.
                        req.scope = mTpac.getScope().get(0);
                        req.state = Configs.WechatConfig.state;
                        api.sendReq(req);
                    } catch (Exception e) {
                        onErrorCallback(callback, "C030002");
                    }
                } else if (TextUtils.equals("xiaomi", provider)) {
                    // Scope entries are numeric strings parsed to ints, so ["1","3"] becomes
                    // {1,3}. A non-numeric entry or a null list throws, and the catch reports
                    // C030001.
                    int[] scopeTypes;
                    try {
                        List<String> scopeList = mTpac.getScope();
                        final int size = scopeList.size();
                        scopeTypes = new int[size];
                        for (int i = 0; i < size; i++) {
                            scopeTypes[i] = Integer.parseInt(scopeList.get(i));
                        }
                    } catch (Exception e) {
                        PanLog.e("Resolved permission scope profile failed");
                        onErrorCallback(callback, "C030001");
                        return;
                    }
                    // The app id must parse as a long; a failure anywhere in this setup gives
                    // C030010. The Xiaomi SDK is started with setNoMiui(false) here, whereas login
                    // asks Utils.isNoMiui.
                    try {
                        // 小米特殊处理
                        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                                .setAppId(Long.parseLong(mTpac.getAppId()))
                                .setRedirectUrl(mTpac.getRedirectUrl())
                                .setScope(scopeTypes)
                                .setKeepCookies(false)
                                .setNoMiui(false)
                                .setSkipConfirm(mTpac.isSkipConfirm())
                                .startGetOAuthCode(activity);
                        // future.getResult() blocks until the user finishes in the Xiaomi UI, so
                        // it runs in doInBackground. Any of the three caught exceptions is kept in
                        // the field for onPostExecute to turn into an error code.
                        new AsyncTask<Void, Void, XiaomiOAuthResults>() {
                            Exception exception = null;

                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected XiaomiOAuthResults doInBackground(Void... voids) {
                                XiaomiOAuthResults result = null;
                                try {
                                    result = future.getResult();
                                } catch (IOException e) {
                                    exception = e;
                                } catch (OperationCanceledException e) {
                                    exception = e;
                                } catch (XMAuthericationException e) {
                                    exception = e;
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(XiaomiOAuthResults result) {
                                if (result != null) {
                                    String code = result.getCode();
                                    if (PanLog.isLoggable()) {
                                        PanLog.d("Mi sdk success");
                                    }
                                    if (!TextUtils.isEmpty(code)) {
                                        WebAPI.bindAccount(mContext, mTpac.getThirdName(), code, "request_token", appToken, countryCode, new WebAPI.HttpCallback<BindResult>() {

                                            @Override
                                            public void onFailure(VolleyError error) {
                                                String errorCode = WebAPI.getError(error);
                                                PanLog.d("bindAccount error" + errorCode);
                                                onErrorCallback(callback, errorCode);
                                            }

                                            @Override
                                            public void onSuccess(BindResult entity) {
                                                onSuccessCallback(callback, entity);
                                            }

                                        });
                                    } else {
                                        PanLog.d("mi oauth code is null");
                                        onErrorCallback(callback, "C020004");
                                    }
                                } else {
                                    if (exception != null) {
                                        if (exception instanceof OperationCanceledException) {
                                            onErrorCallback(callback, "C010000");
                                        }
                                        if (exception instanceof XMAuthericationException) {
                                            onErrorCallback(callback, "C040000");
                                        }
                                        if (exception instanceof IOException) {
                                            onErrorCallback(callback, WebAPI.getError(exception));
                                        }
                                    } else {
                                        onErrorCallback(callback, "C040001");
                                    }
                                }
                            }
                        }.execute();

                    } catch (Exception e) {
                        onErrorCallback(callback, "C030010");
                    }
                } else if (TextUtils.equals("normezo_phone", provider)) {
                    // For normezo_phone, the code supplied by the caller is sent with the
                    // access_token grant instead of going through an OAuth round trip. An empty
                    // code fails with C020004.
                    if (!TextUtils.isEmpty(code)) {
                        WebAPI.bindAccount(mContext, mTpac.getThirdName(), code, "access_token", appToken, countryCode, new WebAPI.HttpCallback<BindResult>() {
                            @Override
                            public void onFailure(VolleyError error) {
                                String errorCode = WebAPI.getError(error);
                                PanLog.d("mobile bindAccount error" + errorCode);
                                onErrorCallback(callback, errorCode);
                            }

                            @Override
                            public void onSuccess(BindResult entity) {
                                onSuccessCallback(callback, entity);
                            }
                        });
                    } else {
                        PanLog.d("moblie oauth code is null");
                        onErrorCallback(callback, "C020004");
                    }
                } else {
                    // Providers other than wechat, xiaomi and normezo_phone cannot be bound and get
                    // C030009.
                    onErrorCallback(callback, "C030009");
                }
            }
        });
    }

    /**
     * Synchronous and cache-only: the callback runs on the caller's thread. It reports "ok"
     * whenever the cached token has token info, without asking loginToken.isLogin() as isLogin
     * does and without checking expiry.
     */
    public void checkLogin(Callback<String, ErrorCode> callback) {
        PanLog.d("checkLogin version " + Configs.SDK_VERSION);
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }
        LoginToken loginToken = Keeper.getTokenCache(mContext);
        if (loginToken == null) {
            callback.onError(ErrorCode.builder("C050005"));
            return;
        }
        TokenInfo tokenInfo = loginToken.getTokenInfo();
        if (tokenInfo == null) {
            callback.onError(ErrorCode.builder("C050005"));
            return;
        }
        callback.onSuccess("ok");
    }

    /**
     * Blocking, because it goes through getToken(), which throws on the main thread and may renew
     * tokens over the network. Failures come back as "" rather than null.
     */
    public String getAccessToken() {
        Token token = getToken();
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            return "";
        } else {
            return token.getAccessToken();
        }
    }

    /**
     * Falls back to "cn" when there is no user info or no registration info. getUserInfo attaches
     * the registration info from the same cached token.
     */
    @Deprecated
    public String getCurrentRegion() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null || userInfo.getRegistInfo() == null) {
            return "cn";
        }
        return userInfo.getRegistInfo().getRegion();
    }

    /**
     * Reads the cache only and returns null when there is no token or no token info.
     */
    public String getCurrentUid() {
        LoginToken token = Keeper.getTokenCache(mContext);
        if (token == null) {
            return null;
        }
        TokenInfo tokenInfo = token.getTokenInfo();
        if (tokenInfo == null) {
            return null;
        }
        return tokenInfo.getUserId();
    }

    /**
     * The lock keeps the worker thread and blocking getToken callers from renewing at the same
     * time. The login token is renewed when the seconds since its last update exceed ttl/4: with
     * ttl 86400 the bound is 21600, so an update 7 hours (25200 s) ago triggers renewal. isRefresh
     * forces both renewals, and a failed login renewal returns before the app token is touched.
     */
    public void getInnerToken(boolean isRefresh, Callback<String, ErrorCode> listener) {
        synchronized (this) {
            if (listener == null) {
                return;
            }
            LoginToken token = Keeper.getTokenCache(mContext);
            if (token == null) {
                listener.onError(ErrorCode.builder("C050005"));
                return;
            }
            if (!token.isLogin()) {
                listener.onError(ErrorCode.builder("C050005"));
                return;
            }
            TokenInfo tokenInfo = token.getTokenInfo();
            long currentTime = System.currentTimeMillis() / 1000L;
            long lastUpLoginTime = tokenInfo.getLastUpdateTtl() / 1000L;
            long tokenBoundry = tokenInfo.getTtl() / 4L;
            if (isRefresh || (currentTime - lastUpLoginTime) > tokenBoundry) {
                PanLog.d("renew login token");
                ErrorCode errorCode = syncLoginToken(tokenInfo, token);
                if (!TextUtils.equals(errorCode.getResult(), "ok")) {
                    PanLog.e("renew login token failure");
                    listener.onError(errorCode);
                    return;
                }
            }
            // The app-token stamp is read after any login renewal, which leaves it unchanged, and
            // the clock is read again because that renewal may have taken network time. With
            // appTtl 7200 the bound is 3600, so an app token updated 90 minutes ago is renewed.
            long lastUpApp = tokenInfo.getLastUpdateAppTtl();
            currentTime = System.currentTimeMillis() / 1000L;
            lastUpLoginTime = lastUpApp / 1000L;
            tokenBoundry = tokenInfo.getAppTtl() / 2L;
            if (isRefresh || (currentTime - lastUpLoginTime) > tokenBoundry) {
                ErrorCode errorCode = syncAppToken(tokenInfo, token);
                if (TextUtils.equals(errorCode.getResult(), "ok")) {
                    PanLog.d("get app token success");
                    // Reads the token back from the cache so the listener gets the value
                    // syncAppToken has just saved.
                    getLocalToken(listener);
                } else {
                    listener.onError(errorCode);
                    PanLog.e("get app token failure " + errorCode);
                }
            } else {
                getLocalToken(listener);
                PanLog.d("Not refresh Token");
            }
        }
    }

    /**
     * Cache only, with no renewal. The access token handed out is the app token, never the login
     * token. Null when there is no cached token or no token info.
     */
    public Token getLocalToken() {
        LoginToken token = Keeper.getTokenCache(mContext);
        if (token == null) {
            return null;
        }
        TokenInfo tokenInfo = token.getTokenInfo();
        if (tokenInfo == null) {
            return null;
        }
        Token result = new Token();
        result.setProvider(token.getProvider());
        result.setAccessToken(tokenInfo.getAppToken());
        result.setUid(tokenInfo.getUserId());
        return result;
    }

    /**
     * Throws on the main thread because getInnerToken may make blocking network calls through
     * syncLoginToken and syncAppToken.
     */
    public Token getToken() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Please don't call in the UI thread");
        }
        return getToken(false);
    }

    @Override
    public Token getToken(final boolean isRefresh) {
        final Token token = new Token();
        getInnerToken(isRefresh, new Callback<String, ErrorCode>() {

            @Override
            public void onError(ErrorCode errorCode) {
                token.setErrorCode(errorCode.getErrorCode());
                if (TextUtils.equals("0108", errorCode.getErrorCode())) {
                    token.setMutime(errorCode.getMutime());
                    token.setMutimeLong(errorCode.getMutimeLong());
                }
                token.setError(errorCode);
                PanLog.e("getToken onError force:" + isRefresh + "token" + token);
            }

            @Override
            public void onSuccess(String entity) {
                Token t = getLocalToken();
                if (t != null) {
                    token.setAccessToken(t.getAccessToken());
                    token.setProvider(t.getProvider());
                    token.setUid(t.getUid());
                    token.setResult("ok");
                }
                if (PanLog.isLoggable()) {
                    PanLog.d("getToken onSuccess force:" + isRefresh + " token:" + token);
                }
            }
        });
        return token;
    }

    @Override
    public void getToken(final boolean isRefresh, final Callback<String, ErrorCode> listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getInnerToken(isRefresh, listener);
            }
        });
    }

    @Override
    public UserInfo getUserInfo() {
        LoginToken token = Keeper.getTokenCache(mContext);
        if (token == null) {
            return null;
        }
        UserInfo userInfo = token.getUserInfo();
        if (userInfo == null) {
            return null;
        }
        userInfo.setRegistInfo(token.getRegistInfo());
        return userInfo;
    }

    @Override
    public boolean isLogin() {
        PanLog.d("sdk version " + Configs.SDK_VERSION);
        LoginToken loginToken = Keeper.getTokenCache(mContext);
        if (loginToken == null) {
            return false;
        }
        return loginToken.isLogin();
    }

    @Override
    public void listAccount(final Callback<List<BindAccount>, ErrorCode> callback) {
        listAccount(true, callback);
    }

    @Override
    public void listAccount(final boolean needCache, final Callback<List<BindAccount>, ErrorCode> callback) {
        if (callback == null) {
            PanLog.d("listAccount callback is null");
            return;
        }
        PanLog.d("listAccount");
        getToken(false, new Callback<String, ErrorCode>() {
            @Override
            public void onError(ErrorCode error) {
                PanLog.e("listAccount getToken " + error);
                onErrorCallback(callback, error);

            }

            @Override
            public void onSuccess(String appToken) {
                WebAPI.listAccount(mContext, appToken, Configs.SDK_VERSION, needCache, new WebAPI.HttpCallback<BindList>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        PanLog.e("listAccount " + error);
                        onErrorCallback(callback, WebAPI.getError(error));
                    }

                    @Override
                    public void onSuccess(BindList entity) {
                        onSuccessCallback(callback, entity.getAccounts());
                    }
                });
            }
        });
    }

    @Override
    @Deprecated
    public void login(final Activity activity, final String provider, final Callback<String, ErrorCode> listener) {
        PanLog.d("start by %s", provider);
        if (listener == null) {
            return;
        }
        mProvider = provider;
        if (TextUtils.equals(provider, "wechat") || TextUtils.equals(provider, "xiaomi") || TextUtils.equals(provider, "facebook") || TextUtils.equals(provider, "google")) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!Utils.isNetworkAvailable(mContext)) {
                        onErrorCallback(listener, "C020001");
                        return;
                    }

                    Map<String, TpaConfig> tpacMap;
                    try {
                        tpacMap = Utils.getTpaConfigs(mContext);
                    } catch (IOException e) {
                        onErrorCallback(listener, "C030000");
                        return;
                    }
                    if (tpacMap == null) {
                        PanLog.d("C030002");
                        onErrorCallback(listener, "C030002");
                        return;
                    }
                    mTpac = tpacMap.get(provider);
                    if (mTpac == null || !Utils.verifyParamByTpac(provider, mTpac)) {
                        onErrorCallback(listener, "C030001");
                        return;
                    }
                    if (activity == null) {
                        PanLog.d("Login error {activity is null}");
                        onErrorCallback(listener, "C020005");
                        return;
                    }
                    // The scope is parsed as in bindAccount, but here the Xiaomi SDK is told
                    // whether the device lacks MIUI. The blocking wait and the exchange of the
                    // code go to waitAndShowFutureResultForMi.
                    if (TextUtils.equals(provider, "xiaomi")) {
                        int[] scopeTypes;
                        try {
                            List<String> scopeList = mTpac.getScope();
                            final int size = scopeList.size();
                            scopeTypes = new int[size];
                            for (int i = 0; i < size; i++) {
                                scopeTypes[i] = Integer.parseInt(scopeList.get(i));
                            }
                        } catch (Exception e) {
                            onErrorCallback(listener, "C030001");
                            return;
                        }
                        if (scopeTypes == null) {
                            onErrorCallback(listener, "C030001");
                            PanLog.e("scope is null");
                            return;
                        }
                        boolean onlyOversea = Utils.isNoMiui(mContext);
                        try {
                            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                                    .setAppId(Long.parseLong(mTpac.getAppId()))
                                    .setRedirectUrl(mTpac.getRedirectUrl())
                                    .setScope(scopeTypes)
                                    .setKeepCookies(false)
                                    .setNoMiui(onlyOversea)
                                    .setSkipConfirm(mTpac.isSkipConfirm())
                                    .startGetOAuthCode(activity);
                            waitAndShowFutureResultForMi(activity, mTpac, future, listener);
                        } catch (Exception e) {
                            onErrorCallback(listener, "C030010");
                        }
                    }
                    // The caller's listener is handed to WXEntryProxyActivity, which delivers the
                    // outcome of the WeChat callback activity. It is registered before the
                    // request, as in bindAccount, but with 1 where bindAccount passes 2.
                    if (TextUtils.equals(provider, "wechat")) {
                        // 微信登录
                        try {
                            WXEntryProxyActivity.setCallback(listener);
                            WXEntryProxyActivity.setTpaConfig(mTpac, 1);
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, mTpac.getAppId(), false);
                            if (!api.isWXAppInstalled()) {
                                onErrorCallback(listener, "C030003");
                                return;
                            }
                            api.registerApp(mTpac.getAppId());
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = mTpac.getScope().get(0);
                            req.state = Configs.WechatConfig.state;
                            api.sendReq(req);
                        } catch (Exception e) {
                            onErrorCallback(listener, "C030002");
                            return;
                        }
                    }
                    // A fresh CallbackManager is stored in the static field so onActivityResult
                    // can forward the result to it. Success needs both a non-empty token and user
                    // id, else C040002; a cancel gives C010000. The Facebook user id becomes the
                    // server-cache key in loginIdAuth, and region is null.
                    if (TextUtils.equals(provider, "facebook")) {
                        // Facebook登录
                        FacebookSdk.sdkInitialize(activity.getApplicationContext());
                        mFacebookCallbackManager = CallbackManager.Factory.create();
                        LoginManager loginManager = LoginManager.getInstance();
                        loginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                PanLog.d("Facebook success");
                                if (loginResult == null) {
                                    onErrorCallback(listener, "C040002");
                                    return;
                                }
                                com.facebook.AccessToken accessToken = loginResult.getAccessToken();
                                if (accessToken == null || TextUtils.isEmpty(accessToken.getToken()) || TextUtils.isEmpty(accessToken.getUserId())) {
                                    onErrorCallback(listener, "C040002");
                                    return;
                                }
                                String uid = accessToken.getUserId();
                                PanLog.d("Facebook UserId:" + uid + " isExpired:" + accessToken.isExpired());
                                loginIdAuth(activity, "facebook", uid, mTpac.getThirdName(), accessToken.getToken(), null, listener);
                            }

                            @Override
                            public void onCancel() {
                                PanLog.d("facebook onCancel");
                                onErrorCallback(listener, "C010000");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                PanLog.d("facebook error " + e.getMessage());
                                onErrorCallback(listener, "C040002");
                            }
                        });
                        // Unlike WeChat, every scope entry is requested as a read permission.
                        PanLog.d("facebook scope " + mTpac.getScope());
                        List<String> permissions = mTpac.getScope();
                        loginManager.logInWithReadPermissions(activity, permissions);
                    }
                    // Google sign-in needs a FragmentActivity, else C030007. The helper work is
                    // posted to the main thread; without Google Play services the caller gets
                    // C030003. The account id becomes the cache key and the ID token becomes the
                    // authCode.
                    if (TextUtils.equals(provider, "google")) {
                        // Google登录
                        if (!(activity instanceof FragmentActivity)) {
                            onErrorCallback(listener, "C030007");
                            return;
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGoogleHelper == null) {
                                    mGoogleHelper = new GoogleHelper();
                                }
                                if (!mGoogleHelper.isGmsInstalled(activity.getApplicationContext())) {
                                    onErrorCallback(listener, "C030003");
                                    return;
                                }
                                mGoogleHelper.getAuthCode((FragmentActivity) activity, new Callback<GoogleSignInAccount, String>() {
                                    @Override
                                    public void onError(String error) {
                                        onErrorCallback(listener, error);
                                    }

                                    @Override
                                    public void onSuccess(GoogleSignInAccount result) {
                                        PanLog.d("result:" + result);
                                        loginIdAuth(activity, "google", result.getId(), mTpac.getThirdName(), result.getIdToken(), null, listener);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            onErrorCallback(listener, "C030005");
        }
    }

    /**
     * Only normezo and normezo_phone are accepted. Unlike most methods, errors here are reported
     * synchronously on the caller's thread; the later login result is delivered on the main
     * thread.
     */
    public void loginIdAuthServer(Context context, String provider, String token, String region, Callback<String, ErrorCode> callback) {
        PanLog.d("###loginIdAuthServer");
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            PanLog.d("token is null");
            callback.onError(ErrorCode.builder("C020005"));
            return;
        }
        // For the two accepted providers the third-party name equals the provider. No uid is
        // passed, and for these providers loginIdAuth never reads the server cache.
        String thirdName = "normezo";
        if (TextUtils.equals(provider, "normezo_phone")) {
            thirdName = "normezo_phone";
        }
        if (TextUtils.equals(provider, "normezo") || TextUtils.equals(provider, "normezo_phone")) {
            loginIdAuth(context, provider, null, thirdName, token, region, callback);
        } else {
            callback.onError(ErrorCode.builder("C030005"));
        }
    }

    /**
     * Defaults to logging out on the server as well.
     */
    public void logout(final FragmentActivity activity, final Callback<String, ErrorCode> callback) {
        logout(activity, callback, true);
    }

    /**
     * A null callback throws, and a missing token or token info gives C050005. A google session
     * needs an activity, checked before any step so nothing is cleared first. Without serverLogout
     * only local steps run and success may reach the callback directly on this thread. With it,
     * the stored token is cleared only after the server answers "ok", so a server failure leaves
     * the session in place.
     */
    public void logout(final FragmentActivity activity, final Callback<String, ErrorCode> callback, boolean serverLogout) {
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }
        LoginToken loginToken = Keeper.getTokenCache(mContext);
        if (loginToken == null) {
            onErrorCallback(callback, "C050005");
            return;
        }
        TokenInfo tokenInfo = loginToken.getTokenInfo();
        if (tokenInfo == null) {
            onErrorCallback(callback, "C050005");
            return;
        }
        PanLog.d("logout with login token");
        final String provider = loginToken.getProvider();
        if (activity == null && TextUtils.equals(provider, "google")) {
            throw new IllegalArgumentException("Please use the logout(FragmentActivity,IAccount.Callback<String,ErrorCode>, boolean) method");
        }
        if (!serverLogout) {
            if (TextUtils.equals(provider, "facebook")) {
                signOutForFacebook();
            }
            Keeper.clearToken(mContext);
            // signOutForGoogle returns true once it has taken over reporting the result, so
            // success is reported here only when it returns false.
            if (!signOutForGoogle(activity, provider, callback)) {
                callback.onSuccess("ok");
            }
            return;
        }
        WebAPI.logout(mContext, tokenInfo.getLoginToken(), new WebAPI.HttpCallback<Entity>() {
            @Override
            public void onFailure(VolleyError error) {
                String errorCode = WebAPI.getError(error);
                onErrorCallback(callback, errorCode);

            }

            @Override
            public void onSuccess(Entity entity) {
                if (entity == null) {
                    return;
                }
                if (!TextUtils.isEmpty(entity.getErrorCode())) {
                    onErrorCallback(callback, entity2Error(entity));
                    return;
                }
                if (TextUtils.equals(entity.getResult(), "ok")) {
                    if (TextUtils.equals(provider, "facebook")) {
                        signOutForFacebook();
                    }
                    Keeper.clearToken(mContext);
                    if (!signOutForGoogle(activity, provider, callback)) {
                        onSuccessCallback(callback, "ok");
                    }
                }
            }

        });
    }

    /**
     * Passes no activity, so a google session makes the three-argument logout throw.
     */
    @Override
    public void logout(Callback<String, ErrorCode> callback) {
        logout(callback, true);
    }

    @Override
    public void logout(Callback<String, ErrorCode> callback, boolean serverLogout) {
        logout(null, callback, serverLogout);
    }

    public boolean offlineLogout() {
        return offlineLogout(null);
    }

    /**
     * Local only: no server call and no callback. A google session needs an activity, else this
     * throws, and the Google sign-out result is only logged because it finishes after this
     * returns. The return value is whether Keeper cleared the token.
     */
    public boolean offlineLogout(FragmentActivity activity) {
        Token token = getLocalToken();
        if (token != null) {
            if (TextUtils.equals(token.getProvider(), "google")) {
                if (activity == null) {
                    throw new IllegalArgumentException("Please use the offlineLogout(FragmentActivity activity) method");
                }
                if (mGoogleHelper == null) {
                    mGoogleHelper = new GoogleHelper();
                }
                mGoogleHelper.signOut(activity, new Callback<String, String>() {

                    @Override
                    public void onError(String error) {
                        PanLog.d("offlineLogout:" + error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        PanLog.d("offlineLogout onSuccess:" + result);
                    }
                });
            }
            if (TextUtils.equals(token.getProvider(), "facebook")) {
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logOut();
            }
        }
        return Keeper.clearToken(mContext);
    }

    /**
     * The host activity must call this for the Facebook and Google flows to finish. Facebook
     * results are forwarded only while the static manager exists, and any posted login result
     * clears it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PanLog.d("requestCode " + requestCode
                + " resultCode " + resultCode);
        if (TextUtils.equals(mProvider, "facebook")
                && mFacebookCallbackManager != null) {
            // facebook 的回调
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (TextUtils.equals(mProvider, "google")
                && mGoogleHelper != null) {
            // google 的回调
            mGoogleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null callback throws; a missing token or token info gives C050005 and an empty provider
     * C020003. The stored login token is exchanged for new tokens.
     */
    @Override
    public void relogin(Callback<String, ErrorCode> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }
        LoginToken loginToken = Keeper.getTokenCache(mContext);
        if (loginToken == null) {
            onErrorCallback(callback, "C050005");
            return;
        }
        TokenInfo tokenInfo = loginToken.getTokenInfo();
        if (tokenInfo == null) {
            onErrorCallback(callback, "C050005");
            return;
        }
        final String provider = loginToken.getProvider();
        if (TextUtils.isEmpty(provider)) {
            onErrorCallback(callback, "C020003");
            return;
        }
        WebAPI.relogin(mContext, provider, tokenInfo.getLoginToken(), new WebAPI.HttpCallback<LoginToken>() {
            @Override
            public void onFailure(VolleyError error) {
                String errorCode = WebAPI.getError(error);
                onErrorCallback(callback, errorCode);
            }

            @Override
            public void onSuccess(LoginToken entity) {
                if (!TextUtils.isEmpty(entity.getErrorCode())) {
                    onErrorCallback(callback, entity2Error(entity));
                    return;
                }
                // Five fields are copied into the existing token info and both stamps set to now,
                // and the original LoginToken object is saved, so its provider and user info are
                // kept.
                TokenInfo loginTokenInfo = entity.getTokenInfo();
                if (loginTokenInfo == null) {
                    onErrorCallback(callback, "C020000");
                    return;
                }
                long currentTime = System.currentTimeMillis();
                tokenInfo.setLoginToken(loginTokenInfo.getLoginToken());
                tokenInfo.setAppToken(loginTokenInfo.getAppToken());
                tokenInfo.setUserId(loginTokenInfo.getUserId());
                tokenInfo.setTtl(loginTokenInfo.getTtl());
                tokenInfo.setAppTtl(loginTokenInfo.getAppTtl());
                tokenInfo.setLastUpdateTtl(currentTime);
                tokenInfo.setLastUpdateAppTtl(currentTime);
                if (PanLog.isLoggable()) {
                    PanLog.d(String.valueOf(loginToken));
                }
                Keeper.saveToken(mContext, loginToken);
                onSuccessCallback(callback, "ok");
            }

        });
    }

    /**
     * 谷歌退出登录，需要判断是否调起Google，也需要是否触发Google的登出回调
     *
     * @return boolean，是否需要触发Google的登出回调
     */
    protected boolean signOutForGoogle(final FragmentActivity activity, String loginProvider, final Callback<String, ErrorCode> callback) {
        // Returns true only when a Google sign-out was actually started; its result then reaches
        // the callback from the helper, with success called directly rather than posted. logout
        // has already ensured activity is non-null for google sessions. Without Google Play
        // services it returns false and the caller reports success itself.
        if (TextUtils.equals(loginProvider, "google")) {
            if (mGoogleHelper == null) {
                mGoogleHelper = new GoogleHelper();
            }
            if (!mGoogleHelper.isGmsInstalled(activity.getApplicationContext())) {
                return false;
            }
            mGoogleHelper.signOut(activity, new Callback<String, String>() {
                @Override
                public void onError(String error) {
                    onErrorCallback(callback, error);
                }

                @Override
                public void onSuccess(String result) {
                    callback.onSuccess("ok");
                }

            });
            return true;
        }
        return false;
    }

    /**
     * Blocking request that exchanges the stored login token for a new app token. On a valid
     * response the app token, appTtl and user id are updated, the app stamp set, the whole
     * LoginToken saved, and result set to "ok", which callers test. A response carrying an error
     * goes through entity2Error; a null response gives C020005.
     */
    protected ErrorCode syncAppToken(TokenInfo tokenInfo, LoginToken loginToken) {
        ErrorCode errorCode = new ErrorCode();
        if (tokenInfo == null || loginToken == null) {
            errorCode.setErrorCode("C020005");
            return errorCode;
        }
        LoginToken response = WebAPI.getAppToken(mContext, tokenInfo.getLoginToken());
        if (response != null && TextUtils.isEmpty(response.getErrorCode()) && response.getTokenInfo() != null) {
            TokenInfo loginTokenInfo = response.getTokenInfo();
            tokenInfo.setAppToken(loginTokenInfo.getAppToken());
            tokenInfo.setAppTtl(loginTokenInfo.getAppTtl());
            tokenInfo.setUserId(loginTokenInfo.getUserId());
            tokenInfo.setLastUpdateAppTtl(System.currentTimeMillis());
            Keeper.saveToken(mContext, loginToken);
            PanLog.d("save login token " + loginToken);
            errorCode.setResult("ok");
            return errorCode;
        } else {
            if (response != null) {
                return entity2Error(response);
            }
        }
        errorCode.setErrorCode("C020005");
        return errorCode;
    }

    /**
     * Same shape as syncAppToken, but only the login token, ttl and login stamp change, leaving
     * the app token for syncAppToken.
     */
    protected ErrorCode syncLoginToken(TokenInfo tokenInfo, LoginToken loginToken) {
        ErrorCode errorCode = new ErrorCode();
        if (tokenInfo == null || loginToken == null) {
            errorCode.setErrorCode("C020005");
            return errorCode;
        }
        LoginToken response = WebAPI.renewLoginToken(mContext, tokenInfo.getLoginToken());
        if (response != null && TextUtils.isEmpty(response.getErrorCode()) && response.getTokenInfo() != null) {
            try {
                TokenInfo loginTokenInfo = response.getTokenInfo();
                tokenInfo.setLoginToken(loginTokenInfo.getLoginToken());
                tokenInfo.setTtl(loginTokenInfo.getTtl());
                tokenInfo.setLastUpdateTtl(System.currentTimeMillis());
                Keeper.saveToken(mContext, loginToken);
                PanLog.d("save login token " + loginToken);
                errorCode.setResult("ok");
                return errorCode;
            } catch (Exception e) {
                PanLog.d("syncLoginToken exception");
                errorCode.setErrorCode(WebAPI.getError(e));
            }
        }

        if (response != null) {
            return entity2Error(response);
        }
        // Only a null response gets here, and it is reported as C020000, not the C020005 that
        // syncAppToken uses.
        if (TextUtils.isEmpty(errorCode.getErrorCode())) {
            PanLog.d("result error code is null");
            errorCode.setErrorCode("C020000");
        }
        return errorCode;
    }

    /**
     * A null callback only logs; an empty provider or account gives C020006, and the config checks
     * match bindAccount. The third-party name is read before the async token fetch so the request
     * uses this call's config. Any successful HTTP response is reported as "ok" without inspecting
     * its body.
     */
    @Override
    public void unbindAccount(final String provider, final String thirdPartAccount, final Callback<String, ErrorCode> callback) {
        if (callback == null) {
            PanLog.d("unbindAccount callback is null");
            return;
        }
        PanLog.d("unbindAccount provider " + provider);
        if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(thirdPartAccount)) {
            onErrorCallback(callback, "C020006");
            return;
        }
        Map<String, TpaConfig> tpacMap;
        try {
            tpacMap = Utils.getTpaConfigs(mContext);
        } catch (IOException e) {
            onErrorCallback(callback, "C030000");
            return;
        }
        if (tpacMap == null) {
            PanLog.d("C030002");
            onErrorCallback(callback, "C030002");
            return;
        }
        mTpac = tpacMap.get(provider);
        if (mTpac == null || !Utils.verifyParamByTpac(provider, mTpac)) {
            onErrorCallback(callback, "C030001");
            return;
        }
        final String thirdName = mTpac.getThirdName();
        getToken(false, new Callback<String, ErrorCode>() {
            @Override
            public void onError(ErrorCode error) {
                onErrorCallback(callback, error);
            }

            @Override
            public void onSuccess(String appToken) {
                WebAPI.unbindAccount(mContext, thirdName, thirdPartAccount, appToken, new WebAPI.HttpCallback<BindAccount>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        onErrorCallback(callback, WebAPI.getError(error));
                    }

                    @Override
                    public void onSuccess(BindAccount entity) {
                        onSuccessCallback(callback, "ok");
                    }
                });
            }
        });
    }

    /**
     * Checks the given token with the server and does no local lookup. Only null is rejected
     * locally, with C030004; an empty string is still sent. The listener is called directly from
     * the HTTP callback rather than through onErrorCallback or onSuccessCallback, so no shared
     * state is reset.
     */
    @Override
    public void verifyAccessToken(String token, final Callback<TokenInfo, ErrorCode> listener) {
        if (listener == null) {
            return;
        }
        if (token == null) {
            listener.onError(ErrorCode.builder("C030004"));
            return;
        }
        PanLog.d("verifyAccessToken");
        WebAPI.verifyAppToken(mContext, token, new WebAPI.HttpCallback<TokenInfo>() {
            @Override
            public void onFailure(VolleyError error) {
                listener.onError(ErrorCode.builder(WebAPI.getError(error)));
            }

            @Override
            public void onSuccess(TokenInfo entity) {
                if (!TextUtils.isEmpty(entity.getErrorCode())) {
                    listener.onError(entity2Error(entity));
                    return;
                }
                listener.onSuccess(entity);
            }

        });
    }

    /**
     * Waits for the Xiaomi result off the main thread and maps failures as bindAccount does. A
     * result of another type with no exception gives C040001. A non-empty code goes to loginIdAuth
     * with no uid, so xiaomi always takes the search path.
     */
    protected <V> void waitAndShowFutureResultForMi(final Activity activity, final TpaConfig tpac, final XiaomiOAuthFuture<V> future, final Callback<String, ErrorCode> listener) {
        new AsyncTask<Void, Void, V>() {
            Exception exception = null;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    result = future.getResult();
                } catch (IOException e) {
                    exception = e;
                } catch (OperationCanceledException e) {
                    exception = e;
                } catch (XMAuthericationException e) {
                    exception = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null && result instanceof XiaomiOAuthResults) {
                    XiaomiOAuthResults results = (XiaomiOAuthResults) result;
                    String code = results.getCode();
                    if (PanLog.isLoggable()) {
                        PanLog.d("Mi sdk success");
                    }
                    if (!TextUtils.isEmpty(code)) {
                        loginIdAuth(activity, "xiaomi", null, tpac.getThirdName(), code, null, listener);
                    } else {
                        PanLog.d("mi oauth code is null");
                        onErrorCallback(listener, "C020004");
                    }
                } else {
                    if (exception != null) {
                        if (exception instanceof OperationCanceledException) {
                            onErrorCallback(listener, "C010000");
                        }
                        if (exception instanceof XMAuthericationException) {
                            onErrorCallback(listener, "C040000");
                        }
                        if (exception instanceof IOException) {
                            onErrorCallback(listener, WebAPI.getError(exception));
                        }
                    } else {
                        onErrorCallback(listener, "C040001");
                    }
                }
            }
        }.execute();
    }
}
