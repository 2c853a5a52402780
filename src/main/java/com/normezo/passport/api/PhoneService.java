/*
 * Talks to the account server's registrations endpoints for a phone-number user: sign-in, sign-up,
 * password reset and change, number change, status checks and SMS code checks. Each public entry
 * point first checks its callback and required arguments and fills in defaults. It then builds a
 * RestfulRequest with form or query parameters plus system parameters and queues it on the
 * RequestManager obtained from mContext. Sign-in and sign-up succeed only through a 303 redirect
 * whose Location carries the tokens. That result is saved with Keeper under the phone number and
 * recorded in login history slot 2, which getLastLoginPhone and getCurrentLoginInfo read back.
 * Results and failures reach the caller through ApiResult as string error codes.
 */
package com.normezo.passport.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ext.RequestManager;
import com.google.gson.Gson;
import com.normezo.passport.Configs;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.PanLog;
import com.normezo.passport.api.error.EmailCode;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.SmsCode;
import com.normezo.passport.net.RestfulRequest;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.user.IPhoneService;
import com.normezo.passport.user.Keeper;
import com.normezo.passport.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneService extends BaseUserService implements IPhoneService {
    /**
     * Context used for every Keeper read and write, for the system parameters added to each
     * request, and to obtain the RequestManager queue.
     */
    private Context mContext;

    /**
     * Stores the context that all requests and stored-session lookups of this service use.
     */
    public PhoneService(Context context) {
        mContext = context;
    }

    /**
     * Signs in with only a number and password. Every optional argument is null, so the full
     * overload picks all defaults, including the country from the device locale.
     */
    @Override
    public void login(String phoneNumber, String password, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        login(phoneNumber, password, null, null, null, null, null, null, null, null, null, null, callback);
    }

    /**
     * Same as the two-argument sign-in, but passes the caller's country code through. A null or
     * empty one still falls back to the locale country.
     */
    @Override
    public void login(String phoneNumber, String password, String countryCode, IAccount.Callback<LoginInfo, ErrorCode> callback) {
        login(phoneNumber, password, null, null, null, null, null, null, null, null, null, countryCode, callback);
    }

    /**
     * Full sign-in. It POSTs to registrations/{number}/tokens with redirects disabled, so the
     * server's 303 answer reaches the error listener with its Location header. A null callback
     * makes the call a no-op. An empty number or password reports C020005 without any network
     * call. Success is reported only after the parsed tokens have been stored.
     */
    @Override
    public void login(String phoneNumber, String password, String state, String clientId, String[] token, String region,
                      String scope, String objects, String properties, String audience, String redirectUri,
                      String countryCode, final IAccount.Callback<LoginInfo, ErrorCode> callback) {
        if (callback == null) return;

        // Validation runs before any defaults, so a rejected call never reaches storage or the
        // network.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", ""));
            return;
        }

        // Missing state and client id are replaced by fixed values, so the form always carries
        // both fields.
        if (TextUtils.isEmpty(state)) {
            state = "REDIRECTION";
        }

        if (TextUtils.isEmpty(clientId)) {
            clientId = "YOUR_CLIENT_ID";
        }

        // The locale country can itself be an empty string, which is why the country_code
        // parameter below still has an unknown fallback.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }

        // Without explicit token kinds, both access and refresh are requested; each entry is later
        // added as its own token parameter.
        if (token == null || token.length == 0) {
            token = new String[] {"access", "refresh"};
        }

        // With no region given, the one saved from an earlier sign-in of the same number is
        // reused. With no stored session the region stays empty and is not sent.
        if (TextUtils.isEmpty(region)) {
            LoginInfo loginInfo = getLoginInfo(phoneNumber);
            if (loginInfo != null) {
                region = loginInfo.getRegion();
            }
        }

        // Guarded so the log string is only built when logging is on; the password value is not
        // part of it.
        if (PanLog.isLoggable()) {
            PanLog.d("[POST] login userName:" + phoneNumber + " ,password: "
                    + " ,state:" + state + " ,clientId:" + clientId + " ,region:" + region
                    + " ,scope:" + scope + " ,objects:" + objects + " ,properties:" + properties
                    + " ,redirectUri:" + redirectUri);
            for (int i = 0, length = token.length; i < length; i++) {
                PanLog.d("token[" + i +"] = " + token[i]);
            }
        }
        // the redirect check below uses the caller's value, before the default is applied
        final String originalRedirectUri = redirectUri;
        // The number is URL-encoded into the path by getUrlByPhoneNumber. The listeners are
        // attached here, and the form parameters are added afterwards, before the request is
        // queued.
        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByPhoneNumber("registrations/%s/tokens", phoneNumber),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // A 2xx answer means the server did not redirect, so no tokens are
                        // available and the call is reported as the generic C020004 failure.
                        try {
                            WebAPI.debugInfo(response);
                            ApiResult.onErrorCallback(callback, new ErrorCode("C020004",""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Volley delivers non-2xx answers here, including the expected 303.
                            // Without a networkResponse, as on a timeout or with no connection,
                            // control falls through to the final C020004 report.
                            if (error.networkResponse != null) {
                                NetworkResponse response = error.networkResponse;
                                WebAPI.debugInfo(response);
                                // Only a 303 can carry tokens. Any other status is reported with
                                // the status number as the code and a message from the sign-in
                                // mapping, e.g. a 401 gives code 401.
                                if (response.statusCode == 303) {
                                    String location;
                                    if (response.headers != null) {
                                        location = response.headers.get("Location");
                                        // Only the part before the first question mark is logged,
                                        // so the token values in the query string stay out of the
                                        // log.
                                        PanLog.d("location:" + (location == null ? null : location.split("\\?", 2)[0]));
                                        Uri uri = Uri.parse(location);
                                        // The Location must point at the expected target: the
                                        // default success page when the caller gave no URI,
                                        // otherwise any URL containing the caller's URI as a
                                        // substring. A redirect anywhere else ends in C020004.
                                        if ((originalRedirectUri == null
                                                && location.contains("https://registration.example/successsignin.html"))
                                                || location.contains(originalRedirectUri)) {
                                            // An error query parameter wins over any tokens, and
                                            // its text is used unchanged as the error code.
                                            String errorStr = uri.getQueryParameter("error");
                                            if (!TextUtils.isEmpty(errorStr)) {
                                                ApiResult.onErrorCallback(callback, new ErrorCode(errorStr, EmailCode.mapErrMsg4SigninRsp(response.statusCode)));
                                                return;
                                            }
                                            String stateStr = uri.getQueryParameter("state");
                                            String regionStr = uri.getQueryParameter("region");
                                            String tokenStr = uri.getQueryParameter("access");
                                            String subStr = uri.getQueryParameter("sub");
                                            String refreshStr = uri.getQueryParameter("refresh");
                                            String expirationStr = uri.getQueryParameter("expiration");
                                            if (PanLog.isLoggable()) {
                                                PanLog.d("login success state " + stateStr + " region "+ regionStr
                                                        + " sub " + subStr + " expiration " + expirationStr);
                                            }
                                            // Only the access parameter must be present. State,
                                            // sub and refresh may be null, while region and
                                            // expiration are set only when non-empty and left
                                            // unset otherwise.
                                            if (!TextUtils.isEmpty(tokenStr)) {
                                                    boolean result = true;
                                                    LoginInfo info = new LoginInfo();
                                                    if (!TextUtils.isEmpty(regionStr)) {
                                                        info.setRegion(regionStr);
                                                    }
                                                    info.setState(stateStr);
                                                    info.setToken(tokenStr);
                                                    info.setPhoneNumber(phoneNumber);
                                                    // A non-numeric expiration makes parseLong throw
                                                    // before anything is stored; the outer catch then
                                                    // turns the whole sign-in into C020004.
                                                    if (!TextUtils.isEmpty(expirationStr)) {
                                                        info.setExpiration(Long.parseLong(expirationStr));
                                                    }
                                                    info.setRefresh(refreshStr);
                                                    // The non-short-circuit &= runs both Keeper writes
                                                    // even if the first fails. Success is reported only
                                                    // if both return true; otherwise control drops to
                                                    // the C020004 report below. Slot 2 is the history
                                                    // that getLastLoginPhone reads.
                                                    result &= Keeper.setPhoneInfo(mContext, phoneNumber, info);
                                                    result &= Keeper.setLoginHistory(2, mContext, phoneNumber);
                                                    if (result) {
                                                        ApiResult.onSuccessCallback(callback, info);
                                                        return;
                                                    }
                                            }
                                        }
                                    }
                                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                                } else {
                                    ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4SigninRsp(response.statusCode)));
                                }
                                // Returning here keeps a handled network response from also
                                // reaching the generic C020004 report after the try block.
                                return;
                            }
                        } catch (Exception e) {
                            // An exception while reading the redirect is only printed; the caller
                            // still gets the C020004 report below.
                            e.printStackTrace();
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                });

        // The number, password, state and client_id are always sent. The last two always have
        // values thanks to the defaults above.
        request.addParams("phone_number", phoneNumber);
        request.addParams("password", password);
        request.addParams("state", state);
        request.addParams("client_id", clientId);
        // The locale country may be empty, so unknown is sent instead of a blank value.
        if (!TextUtils.isEmpty(countryCode)) {
            request.addParams("country_code", countryCode);
        }else{
            request.addParams("country_code", "unknown");
        }
        // addParams is called once per entry under the same key, e.g. the default array adds
        // access and then refresh.
        for (int i = 0, length = token.length; i < length; i++) {
            request.addParams("token", token[i]);
        }
        // Optional fields are left out entirely when empty rather than sent blank.
        if (!TextUtils.isEmpty(region)) {
            request.addParams("region", region);
        }
        if (!TextUtils.isEmpty(scope)) {
            request.addParams("scope", scope);
        }
        if (!TextUtils.isEmpty(objects)) {
            request.addParams("objects", objects);
        }
        if (!TextUtils.isEmpty(properties)) {
            request.addParams("properties", properties);
        }
        // Only null gets the default here; an empty string is sent as an empty redirect_uri.
        if (redirectUri == null) {
            redirectUri = "https://registration.example/successsignin.html";
        }
        request.addParams("redirect_uri", redirectUri);

        request.addSystemParams(mContext);
        // Redirect following must stay off, or the 303 and its Location header would not reach the
        // error listener. Caching is off so every call reaches the server.
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        // One retry is allowed, and Volley grows the timeout by the multiplier. So the first try
        // waits 30000 ms and the retry 30000 + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Shortest sign-up form: there is no marketing value, so it delegates with marketing null.
     */
    public void registrations(String nickName, String phoneNumber, String password, String verifyCode, IAccount.Callback callback) {
        registrations(nickName, phoneNumber, password, null, verifyCode, callback);
    }

    /**
     * Sign-up with a marketing value. State, client id, tokens, region and redirect are left null,
     * so the full overload's defaults apply.
     */
    public void registrations(String nickName, String phoneNumber, String password, String marketing, String verifyCode, IAccount.Callback callback) {
        registrations(nickName, phoneNumber, password, null, null, null, null, marketing, null, verifyCode, callback);
    }

    /**
     * This overload takes marketing before region and reorders them for the 11-argument form. It
     * also passes an explicit access and refresh token array.
     */
    @Override
    public void registrations(String nickName, String phoneNumber, String password, String marketing, String region,
                              String verifyCode, IAccount.Callback callback) {
        registrations(nickName, phoneNumber, password, region, null, null, new String[]{"access", "refresh"}, marketing, null, verifyCode, callback);
    }

    /**
     * Adds a country code and forwards to the full overload with region and marketing reordered. A
     * null token array becomes the same access and refresh pair there.
     */
    @Override
    public void registrations(String nickName, String phoneNumber, String password, String marketing, String region,
                              String verifyCode, String countryCode, IAccount.Callback callback) {
        registrations(nickName, phoneNumber, password, region, null, null, null, marketing, null, verifyCode, countryCode, callback);
    }

    /**
     * Forwards with a null country code, so the device locale supplies it.
     */
    @Override
    public void registrations(String nickName, String phoneNumber, String password, String region, String state, String clientId,
                              String[] token, String marketing, String redirectUri, String verifyCode, IAccount.Callback<LoginInfo, ErrorCode> callback){
        registrations(nickName, phoneNumber, password, region, state, clientId, token, marketing, redirectUri, verifyCode, null, callback);
    }

    /**
     * Full sign-up. It POSTs to registrations/{number} with name, password, code and the token
     * request, and expects the same 303 redirect as sign-in. Here defaults are applied before the
     * argument check. Number, password and verification code are all required; if any is empty it
     * reports C020005 and sends no request.
     */
    @Override
    public void registrations(String nickName, String phoneNumber, String password, String region,
                              String state, String clientId, String[] token, String marketing,
                              String redirectUri, String verifyCode, String countryCode,
                              final IAccount.Callback<LoginInfo, ErrorCode> callback) {
        if (callback == null) return;
        if(TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(state)) {
            state = "REDIRECTION";
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = "YOUR_CLIENT_ID";
        }
        if (token == null || token.length == 0) {
            token = new String[] {"access", "refresh"};
        }

        // An empty redirect URI is replaced here too, and this final value is what the redirect
        // check compares against by substring.
        if (TextUtils.isEmpty(redirectUri)) {
            redirectUri = "https://registration.example/successsignin.html";
        }
        final String finalRedirectUri = redirectUri;

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", "params is null"));
            return;
        }

        if (PanLog.isLoggable()) {
            PanLog.d("[POST] registrations nickName:" + nickName + " ,userName:" + phoneNumber 
                    + " ,password:***" + " ,region:" + region + " ,state:" + state
                    + " ,clientId:" + clientId  + " ,marketing:" + marketing
                    + " ,redirectUri:" + redirectUri + " ,code:" + verifyCode);
            for (int i = 0, length = token.length; i < length; i++) {
                PanLog.d("token[" + i +"] = " + token[i]);
            }
        }
        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByPhoneNumber("registrations/%s", phoneNumber),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            WebAPI.debugInfo(response);
                            // As in sign-in, a direct 2xx has no redirect and so no tokens, and is
                            // reported as C020004.
                            ApiResult.onErrorCallback(callback, new ErrorCode("C020004",""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Holds the detail code taken from a 400 body. It stays 0 for every
                            // other status or when the body does not parse.
                            int errorCode = 0;
                            if (error.networkResponse != null) {
                                NetworkResponse response = error.networkResponse;
                                WebAPI.debugInfo(response);
                                // A 303 is handled as in sign-in: an error query parameter becomes
                                // the code, and an access token leads to storing and success.
                                // Anything else ends in C020004 through the explicit return below.
                                if (response.statusCode == 303) {
                                    if (response.headers != null) {
                                        String location = response.headers.get("Location");
                                        // Only the part before the query string is logged, keeping
                                        // token values out of the log.
                                        PanLog.d("location:" + (location == null ? null : location.split("\\?", 2)[0]));
                                        Uri uri = Uri.parse(location);
                                        // Only the substring test against the final redirect URI
                                        // is made, because that value is always set by this point.
                                        if (location.contains(finalRedirectUri)) {
                                            String errorStr = uri.getQueryParameter("error");
                                            if (!TextUtils.isEmpty(errorStr)) {
                                                // Sign-up failures use the sign-up mapping, which
                                                // takes the whole response rather than just its
                                                // status.
                                                ApiResult.onErrorCallback(callback, new ErrorCode(errorStr, EmailCode.mapErrMsg4SignupRsp(response)));
                                                return;
                                            }
                                            String stateStr = uri.getQueryParameter("state");
                                            String regionStr = uri.getQueryParameter("region");
                                            String tokenStr = uri.getQueryParameter("access");
                                            String subStr = uri.getQueryParameter("sub");
                                            String refreshStr = uri.getQueryParameter("refresh");
                                            String expirationStr = uri.getQueryParameter("expiration");
                                            if (PanLog.isLoggable()){
                                                PanLog.d("successsignin state " + stateStr + " region "+ regionStr
                                                        + " sub " + subStr + " expiration " + expirationStr);
                                            }
                                            if (!TextUtils.isEmpty(tokenStr)) {
                                                boolean result = true;
                                                LoginInfo info = new LoginInfo();
                                                if (!TextUtils.isEmpty(regionStr)) {
                                                    info.setRegion(regionStr);
                                                }
                                                info.setState(stateStr);
                                                info.setToken(tokenStr);
                                                info.setPhoneNumber(phoneNumber);
                                                if (!TextUtils.isEmpty(expirationStr)) {
                                                    info.setExpiration(Long.parseLong(expirationStr));
                                                }
                                                info.setRefresh(refreshStr);
                                                // Both writes run because of the non-short-circuit
                                                // &=. A newly registered number is thus stored and
                                                // becomes the latest entry source for history slot 2
                                                // in one step, and success is reported only if both
                                                // writes succeed.
                                                result &= Keeper.setPhoneInfo(mContext, phoneNumber, info);
                                                result &= Keeper.setLoginHistory(2, mContext, phoneNumber);
                                                if (result) {
                                                    ApiResult.onSuccessCallback(callback, info);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                                    return;
                                }
                                // A 400 body is decoded with the charset from the response headers
                                // and read as JSON into an ErrorCode to obtain a numeric detail
                                // code.
                                if(response.statusCode==400){
                                    ErrorCode bodyError = null;
                                    try {
                                        final String data = new String(response.data,
                                                HttpHeaderParser.parseCharset(response.headers));
                                        Gson gson = new Gson();
                                        bodyError = gson.fromJson(data, ErrorCode.class);
                                    } catch (Exception e) {
                                        // an unparsable body leaves the detail code at 0
                                    }
                                    if(bodyError!=null){
                                        errorCode = bodyError.getCode();
                                    }
                                }
                                // Status and detail are joined for 400 only. A 400 with body code
                                // 12 gives 400:12, an unparsable 400 body gives 400:0, and a 409
                                // gives just 409.
                                ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode==400?(response.statusCode+":"+errorCode):response.statusCode), EmailCode.mapErrMsg4SignupRsp(response)));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only when there was no network response or an exception was
                        // thrown above.
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                });

        // The name field is always sent, as an empty string when no nickname is given.
        request.addParams("name", nickName == null ? "" : nickName);
        if (!TextUtils.isEmpty(countryCode)){
            request.addParams("country_code", countryCode);
        }else{
            request.addParams("country_code", "unknown");
        }
        
        request.addParams("password", password);
        if (!TextUtils.isEmpty(region)) {
            request.addParams("region", region);
        }
        request.addParams("state", state);
        request.addParams("client_id", clientId);
        if (!TextUtils.isEmpty(marketing)) {
            request.addParams("marketing", marketing);
        }

        if (TextUtils.isEmpty(redirectUri)) {
            redirectUri = "https://registration.example/successsignin.html";
        }

        request.addParams("redirect_uri", redirectUri);
        for (int i = 0, length = token.length; i < length; i++) {
            request.addParams("token", token[i]);
        }

        // The verification code was checked as non-empty above, so code is always part of the
        // form.
        request.addParams("code", verifyCode);

        request.addSystemParams(mContext);
        // Redirect following is off for the same reason as in sign-in: the 303 and its Location
        // must reach the error listener.
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Reads back the session of whichever number history slot 2 lists last. Returns null when
     * there is no history or that entry is empty.
     */
    @Override
    public LoginInfo getCurrentLoginInfo() {
        String phoneNumber = getLastLoginPhone();
        PanLog.d("getCurrentPhoneInfo phone:" + phoneNumber);
        if (TextUtils.isEmpty(phoneNumber)) return null;
        return getLoginInfo(phoneNumber);
    }

    @Override
    public String getLastLoginPhone() {
       // The last list element is taken, e.g. a list of A then B returns B. A null or empty list
       // gives null.
       List<String> list = Keeper.getLoginHistory(2, mContext);
        if (list == null) return null;
        int size = list.size();
        if (size == 0) return null;
        return list.get(size - 1);

    }

    /**
     * An empty number gives null without touching storage. Otherwise the result is whatever Keeper
     * returns for that number, which may be null.
     */
    @Override
    public LoginInfo getLoginInfo(String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber))
            return null;
        LoginInfo info = Keeper.getPhoneInfo(mContext, phoneNumber, null);
        PanLog.d("getPhoneInfo " + info);
        return info;
    }

    /**
     * Phone accounts have no confirmation resend. No request is made, C030009 goes straight to
     * callback.onError, and a null callback makes the call a no-op.
     */
    @Override
    public void resendConfirmation(String phoneNumber, String countryCode, String verifyCode,
                                   IAccount.Callback<String, ErrorCode> callback) {
        if (callback != null) {
            PanLog.d("[phone] resendConfirmation not support userName = " + phoneNumber);
            callback.onError(ErrorCode.builder("C030009"));
        }
    }

    /**
     * Starts a password reset by sending DELETE to registrations/{number}/password, with region
     * and marketing in the query string. An empty number reports C020005. A missing country falls
     * back to the locale, and a missing marketing value to the fixed client-id placeholder.
     */
    @Override
    public void resetPassword(String phoneNumber, String countryCode, String marketing, IAccount.Callback<String, ErrorCode> callback) {
        if (callback == null) return;
        if (TextUtils.isEmpty(phoneNumber)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", ""));
            return;
        }
        if (TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(marketing)){
            marketing = "YOUR_CLIENT_ID";
        }

        PanLog.d("[DELETE] resetPassword phoneNumber:" + phoneNumber + " region:" + countryCode
                + " marketing:" + marketing);

        // Success is a 200 or 202, passed on as its status text. Any other 2xx is reported as an
        // error with a message from the reset-password mapping.
        RestfulRequest request = new RestfulRequest(Request.Method.DELETE, getResetPasswordUrl(phoneNumber, countryCode, marketing),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        if (response.statusCode == 202
                                || response.statusCode == 200) {
                            ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                            return;
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode),
                                EmailCode.mapErrMsg4ResetPasswordRsp(response.statusCode)));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        // The content type is only logged; the error code is the HTTP status
                        // either way.
                        if (response.headers != null) {
                            String contentType = response.headers.get("Content-Type");
                            PanLog.d("Content type:" + contentType);
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode),
                                EmailCode.mapErrMsg4ResetPasswordRsp(response.statusCode)));
                        return;
                    }
                    // Without a network response, as on a timeout, the error names the network
                    // instead of a status.
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", "network is error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Redirect following is left at its default here, since this path reads a direct status
        // and not a Location header.
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Builds the reset URL from the user domain. The number is always URL-encoded; country and
     * marketing are encoded only when non-empty. If encoding throws, the values not yet encoded
     * are used as given. The encoded values are format arguments, not part of the pattern, so
     * their percent signs are safe, e.g. number +1 555 becomes %2B1+555 in the path.
     */
    public static String getResetPasswordUrl(String phoneNumber, String countryCode, String marketing) {
        try {
            phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
            if (!TextUtils.isEmpty(countryCode)) {
                countryCode = URLEncoder.encode(countryCode, "UTF-8");
            }
            if (!TextUtils.isEmpty(marketing)) {
                marketing = URLEncoder.encode(marketing, "UTF-8");
            }
        } catch (Exception e) {
            // values that could not be encoded are used as given
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Configs.getUserDomain());
        pathBuilder.append("registrations/%s/password?region=%s&marketing=%s");
        // Three %s slots are filled in order: number in the path, then region and marketing in the
        // query. resetPassword fills both of the latter before calling.
        String url = String.format(pathBuilder.toString(), phoneNumber, countryCode, marketing);
        PanLog.d("getResetPasswordUrl " + url);
        return url;
    }

    /**
     * Appends the api pattern to the user domain and substitutes the URL-encoded number for its
     * %s. Each pattern passed in this class has exactly one %s. Because the number is a format
     * argument, encoding output such as %2B for + is not read as a format directive.
     */
    private String getUrlByPhoneNumber(String api, String phoneNumber) {
        try {
            phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
        } catch (Exception e) {
            // the number is used as given if it cannot be encoded
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Configs.getUserDomain());
        pathBuilder.append(api);
        String url = String.format(pathBuilder.toString(), phoneNumber);
        PanLog.d("getUrlByPhoneNumber " + url);
        return url;
    }

    /**
     * Asks the server about the SMS binding of a name with a GET built by the inherited
     * buildUrlByParams. Both listeners hand any network response to smsBindingParser, so a 400 can
     * still produce a result; only a missing response gives C020004.
     */
    public void checkSmsBinding(final String userName, String countryCode, final IAccount.Callback<Message,ErrorCode>callback){
        if(callback==null){
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", "userName is null"));
            return;
        }
        // Country falls back first to the locale and then to unknown, so the URL never gets an
        // empty country.
        if(TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
            if(TextUtils.isEmpty(countryCode)){
                countryCode = "unknown";
            }
        }
        PanLog.d("[GET] checkSmsBinding userName:" + userName);
        String url = buildUrlByParams(Configs.PATH.CHECK_SMS_BINDING,userName,countryCode);
        RestfulRequest request = new RestfulRequest(Request.Method.GET,url,new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                WebAPI.debugInfo(response);
                smsBindingParser(response, callback);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        smsBindingParser(error.networkResponse, callback);
                    } else {
                        PanLog.e("[GET] checkSmsBinding error");
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Maps a response to the callback. A 200 and a 400 both carry a Message JSON body, decoded
     * with the header charset, and count as success when Gson yields a non-null object. An empty
     * or unparsable body gives C020004, and any other status gives C060001.
     */
    private void smsBindingParser(NetworkResponse response, final IAccount.Callback<Message,ErrorCode>callback){
        if(response.statusCode== 200 || response.statusCode==400){
            Message message = null;
            try {
                final String data = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                PanLog.d("DebugInfo statusCode:" + response.statusCode + "Header:" + Utils.encodeParameters(response.headers) + " Body:" + data);
                Gson gson = new Gson();
                message = gson.fromJson(data, Message.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(message==null){
                ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
            }else{
                ApiResult.onSuccessCallback(callback, message);
            }
            return;
        }
        ApiResult.onErrorCallback(callback, new ErrorCode("C060001", ""));
    }

    /**
     * Delegates with the locale country; the full overload still handles an empty locale country.
     */
    @Override
    public void checkUserNameStatus(final String userName, final IAccount.Callback<String, ErrorCode> callback) {
        checkUserNameStatus(userName,Locale.getDefault().getCountry(),callback);
    }

    /**
     * GETs registrations/{number}?country_code=... to learn the number's status. A 200 or 202 is
     * passed on as its status text. An empty number reports C020005.
     */
    @Override
    public void checkUserNameStatus(String phoneNumber, String countryCode, final IAccount.Callback<String, ErrorCode> callback) {
        if (callback == null) return;
        if (TextUtils.isEmpty(phoneNumber)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", "userName is null"));
            return;
        }
        // The same two-step fallback as for SMS binding keeps the query from carrying an empty
        // country.
        if(TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
            if(TextUtils.isEmpty(countryCode)){
                countryCode = "unknown";
            }
        }
        PanLog.d("[GET] checkPhoneStatus userName:" + phoneNumber);
        String url = buildUrlByParams("registrations/%s?country_code=%s",phoneNumber,countryCode);

        RestfulRequest request = new RestfulRequest(Request.Method.GET,url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        if (response.statusCode == 200
                                || response.statusCode == 202) {
                            ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                            return;
                        }
                        // Other 2xx codes get a message from the sign-up mapping, while error
                        // statuses below use the forgot-password mapping. Both put the status
                        // itself in the code.
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4SignupRsp(response)));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        if (response.headers != null) {
                            String contentType = response.headers.get("Content-Type");
                            PanLog.d("Content type:" + contentType);
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode),
                                EmailCode.mapErrMsg4ForgotPasswordRsp(response.statusCode)));
                        return;
                    }
                    error.printStackTrace();
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        request.addSystemParams(mContext);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Deprecated form. It forwards with a null region, so the next overload looks up the stored
     * region for this number.
     */
    @Override
    @Deprecated
    public void changeUserName(String phoneNumber, String newPhoneNumber, String password,
                               String countryCode, String verifyCode, IAccount.Callback<String, ErrorCode> callback) {
        changeUserName(phoneNumber,newPhoneNumber,password,null,countryCode,verifyCode,callback);
    }

    /**
     * The stored session supplies the region only when the caller gives none. With no stored
     * session the region stays empty and is not sent.
     */
    @Override
    @Deprecated
    public void changeUserName(String phoneNumber, String newPhoneNumber, String password, String region, String countryCode, String verifyCode, IAccount.Callback<String, ErrorCode> callback) {
        LoginInfo loginInfo = getLoginInfo(phoneNumber);
        if(TextUtils.isEmpty(region) && loginInfo != null) {
            region = loginInfo.getRegion();
        }
        changeUserName(phoneNumber, newPhoneNumber, password, region, countryCode, null, verifyCode, callback);
    }

    /**
     * Maps the old argument list onto the full form: mode and marketing become null, and the state
     * argument is sent as the captcha field.
     */
    @Override
    @Deprecated
    public void changeUserName(String phoneNumber, String newPhoneNumber, String password,
                               String region, String countryCode, String state, String verifyCode,
                               final IAccount.Callback<String, ErrorCode> callback) {
        changeUserName(phoneNumber, newPhoneNumber, password, null, region, countryCode, null, state, verifyCode, callback);
    }

    /**
     * POSTs a number change to registrations/{old}/change. Both numbers are required, otherwise
     * C020005 with no request. Password, region, marketing, captcha and code are sent only when
     * non-empty.
     */
    @Override
    public void changeUserName(String phoneNumber, String newPhoneNumber, String password,
                               String mode, String region, String countryCode, String marketing, String captcha,
                               String verifyCode, final IAccount.Callback<String, ErrorCode> callback) {
        if (callback == null) return;
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(newPhoneNumber)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", ""));
            return;
        }
        // The locale country may itself be empty, which the map entry below turns into unknown.
        if (TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
        }
        // All parameters are collected in this map and handed to the request in one setParams call
        // before the system parameters are added.
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        map.put("new", newPhoneNumber);
        map.put("country_code", TextUtils.isEmpty(countryCode)?"unknown":countryCode);
        if (!TextUtils.isEmpty(region)) {
            map.put("region", region);
        }
        if (!TextUtils.isEmpty(marketing)) {
            map.put("marketing", marketing);
        }
        if (!TextUtils.isEmpty(captcha)) {
            map.put("captcha", captcha);
        }
        if(!TextUtils.isEmpty(verifyCode)){
            map.put("code", verifyCode);
        }

        PanLog.d("[POST] changeUserName phone:" + phoneNumber + " newUserName:"
                                    + newPhoneNumber + " password:***" + " region:" + region
                                    + " marketing:" + marketing + " captcha:" + captcha + " code:" + verifyCode);
        RestfulRequest request = new RestfulRequest(Request.Method.POST,
                getUrlByPhoneNumber("registrations/%s/change", phoneNumber),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        // Only 202 counts as accepted. The session stored under the old number is
                        // given the new number, saved under the new number, and recorded in
                        // history slot 2. With no stored session, or a failed write, the caller
                        // gets C020004.
                        if (response.statusCode == 202) {
                            boolean result = true;
                            LoginInfo loginInfo = getLoginInfo(phoneNumber);
                            if (loginInfo != null) {
                                loginInfo.setPhoneNumber(newPhoneNumber);
                                result &= Keeper.setPhoneInfo(mContext, newPhoneNumber, loginInfo);
                                result &= Keeper.setLoginHistory(2, mContext, newPhoneNumber);
                                if (result) {
                                    ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                                    return;
                                }
                            }
                            PanLog.d("changeuserName error cause mailinfo is null");
                            ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                            return;
                        }
                        // Other 2xx statuses become errors with a message from the change mapping,
                        // as do the error statuses below.
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangeRsp(response.statusCode)));
                        return;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode)
                                , EmailCode.mapErrMsg4ChangeRsp(response.statusCode)));
                        return;
                    }
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParams(map);
        request.addSystemParams(mContext);
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Password change where the state argument is sent as the reset code. No old password, region
     * or country is sent.
     */
    @Override
    public void changePassword(@NonNull String userName, @NonNull String newPassword, @NonNull String state, @NonNull IAccount.Callback<String, ErrorCode> callback) {
        changePassword(userName, null, null, newPassword, null, state, callback);
    }

    /**
     * Reset-code form. There is no region or old password, and the country is forwarded.
     */
    @Override
    public void changePassword(String phoneNumber, String newPassword, String countryCode, String verifyCode, IAccount.Callback<String, ErrorCode> callback) {
        changePassword(phoneNumber,null,null,newPassword,countryCode,verifyCode,callback);
    }

    /**
     * POSTs to registrations/{number}/password. Number, new password and verification code are
     * required, else C020005. Form keys differ from the argument names: the old password goes as
     * old, the code as reset, the region argument as sub and the country code as region. Only a
     * 200 counts as success.
     */
    @Override
    public void changePassword(String phoneNumber, String region, String password, String newPassword, String countryCode, String verifyCode, final IAccount.Callback<String, ErrorCode> callback) {
        if (callback == null) return;
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(verifyCode)) {
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", ""));
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(password)) {
            map.put("old", password);
        }
        // The verification code was required above, so reset is always part of the form.
        if (!TextUtils.isEmpty(verifyCode)) {
            map.put("reset", verifyCode);
        }
        map.put("new", newPassword);

        if (!TextUtils.isEmpty(region)) {
            map.put("sub", region);
        }
        if(!TextUtils.isEmpty(countryCode)){
            map.put("region", countryCode);
        }

        if (PanLog.isLoggable()) {
            PanLog.d("[POST] changePassword userName:" + phoneNumber + " sub:" + region + " password:***"
                    + " newPassword:***" + " region:" + countryCode + " code:" + verifyCode);
        }

        RestfulRequest request = new RestfulRequest(Request.Method.POST,
                getUrlByPhoneNumber("registrations/%s/password", phoneNumber),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        if (response.statusCode == 200) {
                            ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                            return;
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangePasswordRsp(response.statusCode)));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode)
                                , EmailCode.mapErrMsg4ChangePasswordRsp(response.statusCode)));
                        return;
                    }
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParams(map);
        request.addSystemParams(mContext);
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Checks an SMS code by POSTing it to the URL built from SMS_VERIFY with the number and state.
     * An empty number, state or code reports C020005 and logs the state and code. Both listeners
     * hand any network response to smsVerifyParser; no response gives C020004.
     */
    public void verifyCode(String phoneNumber, String state, String verifyCode, final IAccount.Callback<SmsCode,ErrorCode>callback) {
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(state)
            || TextUtils.isEmpty(verifyCode)){
            StringBuilder builder = new StringBuilder();
            builder.append("verfyCode->param is:");
            builder.append(state);
            builder.append(" code:");
            builder.append(verifyCode);
            PanLog.e(builder.toString());
            ApiResult.onErrorCallback(callback, new ErrorCode("C020005", "verfyCode->param is null"));
            return;
        }
        PanLog.d("[GET] verfyCode userName:" + phoneNumber + " ,codeType:" + state + " ,code:" + verifyCode);
        String url = buildUrlByParams(Configs.PATH.SMS_VERIFY,phoneNumber,state);
        RestfulRequest request = new RestfulRequest(Request.Method.POST,url,new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                WebAPI.debugInfo(response);
                smsVerifyParser(response, callback);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        smsVerifyParser(error.networkResponse, callback);
                    } else {
                        PanLog.e("[GET] checkSmsBinding error");
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.addParams("code",verifyCode);
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Turns a verify response into the callback result. A 401 gives an invalid-code error carrying
     * the status. A 200 decodes an SmsCode JSON body with the header charset. Anything else,
     * including an empty or unparsable 200 body, gives C020004. A null response is reported as
     * C020004 before any status is read.
     */
    private void smsVerifyParser(NetworkResponse response, IAccount.Callback<SmsCode, ErrorCode> callback){
        if(response==null&&callback!=null){
            PanLog.e("smsVerifyParser error | response is null");
            ApiResult.onErrorCallback(callback, new ErrorCode("C020004", "smsVerifyError:"+response));
            return;
        }
        if(response.statusCode==401){
            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), "invalid code"));
            StringBuilder builder = new StringBuilder();
            builder.append("smsVerifyParser error ->");
            builder.append(response.statusCode);
            PanLog.e(builder.toString());
            return;
        }
        SmsCode smsCode = null;
        if(response.statusCode==200){
            try {
                final String data = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                PanLog.d("DebugInfo statusCode:" + response.statusCode + "Header:" + Utils.encodeParameters(response.headers) + " Body:" + data);
                Gson gson = new Gson();
                smsCode = gson.fromJson(data, SmsCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(smsCode==null){
            ApiResult.onErrorCallback(callback, new ErrorCode("C020004", "smsVerifyParser"));
        }else{
            ApiResult.onSuccessCallback(callback, smsCode);
        }
    }

}
