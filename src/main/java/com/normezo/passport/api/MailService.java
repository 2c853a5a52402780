/*
 * Sends account requests to the user service over Volley and keeps the matching account records on
 * the device through Keeper. The requests cover sign-in, sign-up, password change and reset, email
 * change, confirmation resend, user-name checks and captcha fetch. Each async method drops the
 * call when the callback is null, reports C020005 for missing required input, and fills defaults
 * for region, country and marketing. It then builds a RestfulRequest with its parameters, turns
 * the HTTP status into a success or ErrorCode callback, turns off caching, sets a retry policy and
 * queues the request. Sign-in and sign-up do not follow redirects, so their tokens come from the
 * 303 Location query in the error listener and are written to Keeper before success is reported.
 * The synchronous getters read that stored history back: last mail, then last sub, then the
 * LoginInfo for both.
 */
package com.normezo.passport.api;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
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
import com.normezo.passport.IAccount.Callback;
import com.normezo.passport.PanLog;
import com.normezo.passport.api.error.EmailCode;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.net.RestfulRequest;
import com.normezo.passport.net.WebAPI;
import com.normezo.passport.user.IMailService;
import com.normezo.passport.user.Keeper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only the application context. Every request goes through the default RequestManager queue
 * for that context, and every local record goes through Keeper with that same context.
 */
public class MailService extends BaseUserService implements IMailService {

    private static final String APPLICATION_JSON_TYPE = "application/json";
    /**
     * Sent as the Accept header when the captcha image is fetched.
     */
    private static final String IMAGE_JPG_TYPE = "image/jpg";
    private Context mContext;

    public MailService(Context ctx) {
        // Keeps the application context rather than the one passed in, so the instance does not
        // hold on to an Activity.
        mContext = ctx.getApplicationContext();
    }



    



    /**
     * Passes a null code, so the full method leaves the "code" parameter out of the request body.
     */
    @Override
    public void changePassword(final String userName, final String sub, final String password, final String newPassword,
                               String region, final IAccount.Callback<String, ErrorCode> callback) {
        changePassword(userName,sub,password,newPassword,region,callback,null);
    }

    /**
     * Posts the old and new password to registrations/<user>/password. On success the callback
     * receives the status as text, "200". The anonymous listeners capture the callback, so results
     * arrive on whatever thread RequestManager delivers on.
     */
    public void changePassword(final String userName, final String sub, final String password, final String newPassword,
                               String region, final IAccount.Callback<String, ErrorCode> callback,String code) {
        // With no callback there is nowhere to report a result, so no request is sent at all.
        if (callback == null) {
            return;
        }
        // An empty region falls back to a fixed default so the server always receives one.
        if (TextUtils.isEmpty(region)) {
            region = "us-west-2";
        }
        // Sub and code are optional. Only the user name and both passwords are required before
        // anything goes on the wire.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)||TextUtils.isEmpty(newPassword)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005",""));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("old", password);
        params.put("new", newPassword);
        params.put("region", region);
        if(!TextUtils.isEmpty(code)){
            params.put("code", code);
        }

        // Sub is sent only when the build enables sub accounts. With the switch off, a given sub
        // is ignored.
        if (!TextUtils.isEmpty(sub) && Configs.supportSubEnable) {
            params.put("sub",sub);
        }

        PanLog.d("[POST] changePassword userName:"+userName+" region:"+region+" sub:"+sub);

        // getUrlByEmail URL-encodes the user name into the %s of the path.
        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByEmail("registrations/%s/password", userName),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(final NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        // Only 200 counts as success. Any other status that reaches this listener
                        // is reported with the change-password message table.
                        if (response.statusCode == 200) {
                            ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                        } else {
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangePasswordRsp(response.statusCode)));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A server reply keeps its status as the error code. No reply at all, such as a
                // timeout or no network, becomes C020004. An exception thrown while handling is
                // printed and swallowed, so in that case the callback is not called.
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangePasswordRsp(response.statusCode)));
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParams(params);
        request.addSystemParams(mContext);
        // Redirects are not followed, so a redirect status is handed back rather than chased to
        // another URL.
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        // Volley's DefaultRetryPolicy with a 30 s timeout, one retry and multiplier 1: the retry
        // waits 30000 + 30000 × 1 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Same call as above with code in a different argument position. It forwards to the overload
     * that takes the code last.
     */
    @Override
    public void changePassword(String userName, String sub, String password, String newPassword, String region, String code, Callback<String, ErrorCode> callback) {
        changePassword(userName,sub,password,newPassword,region,callback,code);
    }

    /**
     * Older form with no sub, base country or code. Those go in as null, so the full method uses
     * the locale country and sends no sub or code.
     */
    @Override
    @Deprecated
    public void changeUserName(final String email, final String newEmail, final String password, String region,
                               String marketing, final String captcha, final IAccount.Callback<String, ErrorCode> callback) {
        changeUserName(email,newEmail,password,null,region,null,marketing,captcha,null,callback);
    }

    /**
     * Posts the new email to registrations/<old email>/change. Only 202 is treated as accepted.
     * The local record is then stored again under the new email before the callback learns the
     * result.
     */
    @Override
    public void changeUserName(final String email, final String newEmail, final String password, final String sub, String region,
                               String baseCountry, String marketing, final String captcha, String code, final IAccount.Callback<String, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(newEmail) || TextUtils.isEmpty(password)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005",""));
            return;
        }
        // The country comes from the argument, else the device locale. If both are empty,
        // "unknown" is sent (see the country_code line).
        if(TextUtils.isEmpty(baseCountry)){
            baseCountry = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(region)) {
            region = "us-west-2";
        }
        // An empty marketing value falls back to a fixed default string.
        if(TextUtils.isEmpty(marketing)){
            marketing = "AmazFit";
        }
        Map<String,String> params = new HashMap<>();
        params.put("password",password);
        params.put("new",newEmail);
        params.put("region",region);
        params.put("country_code", TextUtils.isEmpty(baseCountry) ? "unknown"
                        : baseCountry);
        params.put("marketing", marketing);

        if (!TextUtils.isEmpty(sub) && Configs.supportSubEnable) {
            params.put("sub",sub);
        }

        // Captcha and code go in only when given, so an empty string is not sent as an empty
        // field.
        if(!TextUtils.isEmpty(captcha)){
            params.put("captcha",captcha);
        }
        if(!TextUtils.isEmpty(code)){
            params.put("code",code);
        }

        PanLog.d("[POST] changeEmailAddress email:"+email+ " newEmail:"+newEmail+" region:"+region+" marketing:"+marketing+" captcha:"+captcha+" sub:"+sub+" code:"+code);

        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByEmail("registrations/%s/change", email),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(final NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        // The stored LoginInfo is looked up under the old email (and the sub, when
                        // subs are enabled). It is rewritten with the new email and saved under
                        // the new key, and the new email is added to login history.
                        if (response.statusCode == 202) {
                            final LoginInfo mailInfo = getLoginInfo(email, (!TextUtils.isEmpty(sub) && Configs.supportSubEnable) ? sub : null);
                            // Stays false when no local record exists for the old email. The
                            // caller then gets C020004 even though the server accepted the change.
                            boolean flag = false;
                            if (mailInfo != null) {
                                mailInfo.setEmail(newEmail);
                                if (!TextUtils.isEmpty(sub) && Configs.supportSubEnable) {
                                    mailInfo.setOauthId(sub);
                                    // The non-short-circuit & runs every Keeper write even after
                                    // one fails. The flag stays true only if every write returned
                                    // true.
                                    flag = Keeper.setMailInfo(mContext,newEmail,sub,mailInfo) & true;
                                    flag = flag & Keeper.updateSubsByMail(mContext, newEmail, sub);
                                } else {
                                    flag = Keeper.setMailInfo(mContext, newEmail, null, mailInfo) & true;
                                }
                                flag = flag & Keeper.setLoginHistory(1, mContext, newEmail);
                            }
                            if (flag) {
                                ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                            } else {
                                PanLog.d("changeEmailAddress error cause mailinfo is null");
                                ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                            }
                        } else {
                            // Statuses other than 202 reaching the success listener use the
                            // change-email message table, the same one the error listener uses.
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangeRsp(response.statusCode)));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ChangeRsp(response.statusCode)));
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParams(params);
        request.addSystemParams(mContext);
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Older form that always uses the device locale's country.
     */
    @Override
    @Deprecated
    public void checkUserNameStatus(String userName, Callback<String, ErrorCode> callback) {
        checkUserNameStatus(userName,Locale.getDefault().getCountry(),callback);
    }

    /**
     * Asks the server about a user name with GET registrations/<name>?country_code=<country>;
     * buildUrlByParams fills the template. Both 200 and 202 count as success, and the status text
     * is passed on.
     */
    @Override
    public void checkUserNameStatus(String userName,String baseCountry,final Callback<String, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005","mail is null"));
            return;
        }
        // The country is taken from the argument, then the device locale, then "unknown". An empty
        // locale country still yields a non-empty query value.
        if(TextUtils.isEmpty(baseCountry)){
            baseCountry = Locale.getDefault().getCountry();
            if(TextUtils.isEmpty(baseCountry)){
                baseCountry = "unknown";
            }
        }

        PanLog.d("[GET] checkuserNameAddress mail:"+userName);
        RestfulRequest request = new RestfulRequest(Request.Method.GET, buildUrlByParams("registrations/%s?country_code=%s",userName,baseCountry),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(final NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        if (response.statusCode == 200 || response.statusCode == 202) {
                            ApiResult.onSuccessCallback(callback,String.valueOf(response.statusCode));
                        } else {
                            // This mapping takes the whole response, not just the status, unlike
                            // most other message lookups here.
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4SignupRsp(response)));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        // The Content-Type header is only logged. The message itself comes from
                        // the forgot-password table keyed by status.
                        if(response.headers != null){
                            String type = response.headers.get("Content-Type");
                            PanLog.d("Content type:"+type);
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ForgotPasswordRsp(response.statusCode)));
                    } else {
                        error.printStackTrace();
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", "netword exception"));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.addSystemParams(mContext);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Fetches a captcha image from the user domain plus CAPTCHA_URL filled with the id. On 200 the
     * raw body bytes go to the callback unchanged, for the caller to decode.
     */
    @Override
    public void getCaptcha(String captchaId, final Callback<byte[], ErrorCode> callback) {
        RestfulRequest request = new RestfulRequest(Request.Method.GET, Configs.getUserDomain()+String.format(Configs.PATH.CAPTCHA_URL,captchaId),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(final NetworkResponse response) {
                        WebAPI.debugInfo(response);
                        if (response.statusCode == 200) {
                            ApiResult.onSuccessCallback(callback,response.data);
                        } else {
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4SignupRsp(response)));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4CaptchaRsp(response.statusCode)));
                    } else {
                        error.printStackTrace();
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", "netword exception"));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        // Asks the server for a JPEG body rather than JSON.
        request.addHeaders("Accept",IMAGE_JPG_TYPE);
        request.addSystemParams(mContext);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Finds the stored account for the most recent sign-in. It takes the last mail from login
     * history, then the last sub recorded for that mail, and looks up the record under both.
     */
    @Override
    public LoginInfo getCurrentLoginInfo() {
        final String mail = getLastLoginMail();
        PanLog.d("getCurrentLoginInfo mail:"+mail);
        // getLastSub returns null for an empty mail, so calling it before the empty check below is
        // harmless.
        final String sub = getLastSub(mail);
        if(TextUtils.isEmpty(mail)){
            return null;
        }

        return getLoginInfo(mail,sub);
    }

    /**
     * Returns the last element of the history list Keeper keeps in slot 1. For a list [a, b] the
     * result is b. A null or empty list gives null.
     */
    @Override
    public String getLastLoginMail() {
        final List<String> array = Keeper.getLoginHistory(1,
                mContext);
        if(array == null){
            return null;
        }
        final int size = array.size();
        if(size == 0){
            return null;
        }

        return array.get(size - 1);
    }

    /**
     * Returns the last sub stored for this mail. For [s1, s2] the result is s2. It is null when
     * the mail is empty, no list exists, or the list is empty.
     */
    @Override
    public String getLastSub(String userName) {
        if(TextUtils.isEmpty(userName)){
            return null;
        }
        List<String> subs = getSubMails(userName);
        if(subs == null){
            return null;
        }
        String sub = null;
        final int size = subs.size();
        if(size > 0){
            sub = subs.get(size - 1);
        }
        PanLog.d("Get last sub " + sub);
        return sub;
    }

    /**
     * Same history slot that sign-in, sign-up and email change append to.
     */
    @Override
    public List<String> getLoginHistory() {
        return Keeper.getLoginHistory(1,mContext);
    }

    /**
     * Looks up the record stored without a sub.
     */
    @Override
    public LoginInfo getLoginInfo(String mail) {
        return getLoginInfo(mail,null);
    }

    /**
     * An empty mail returns null without reading storage. Otherwise the record is keyed by mail
     * plus sub, where sub may be null.
     */
    @Override
    public LoginInfo getLoginInfo(String mail, String sub) {
        if(TextUtils.isEmpty(mail)){
            return null;
        }
        LoginInfo mailInfo = Keeper.getMailInfo(mContext,mail,sub);
        PanLog.d("getLoginInfo " + mailInfo);
        return mailInfo;
    }

    /**
     * Returns Keeper's sub list for the mail as is. It is null for an empty mail or when nothing
     * is stored.
     */
    @Override
    public List<String> getSubMails(String mail) {
        if(TextUtils.isEmpty(mail)){
            return null;
        }
        final List<String> array = Keeper.getSubs(mContext, mail);
        if (array == null) {
            return null;
        }
        // The loop is guarded so the list is walked only when logging is on.
        if(PanLog.isLoggable()){
            PanLog.d("###getSubMails###");
            for(String id:array){
               PanLog.d(id+"\n");
            }
        }
        return array;
    }

    /**
     * Shortest sign-in form; everything beyond the credentials takes the full method's defaults.
     */
    @Override
    public void login(String email, String password, Callback<LoginInfo, ErrorCode> callback) {
        login(email,password,null,callback);
    }

    /**
     * Every optional field goes in as null, so state, client id, region and tokens all take the
     * full method's defaults.
     */
    @Override
    public void login(final String email, final String password,String baseCountry, Callback<LoginInfo, ErrorCode> callback) {
        login(email,password,null,null,null,null,null,null,null,null,null,baseCountry,callback);
    }

    /**
     * Older form. The oauthId argument is passed on as the sub, and the region is kept.
     */
    @Override
    @Deprecated
    public void login(final String email, final String password,String oauthId,String region, final Callback<LoginInfo, ErrorCode> callback) {
        login(email,password,null,null,null,region,null,null,null,oauthId,null,null,callback);
    }


    /**
     * Signs in with POST registrations/<email>/tokens. The server answers with a 303 whose
     * Location carries the tokens as query parameters. That 303 is parsed in the error listener,
     * stored through Keeper, and only then reported as a LoginInfo.
     */
    @Override
    public void login(final String email, final String password, String state, String clientId, String[] token, String region, String scope, String objects, String properties,final String sub, final String redirectUri,String baseCountry, final Callback<LoginInfo, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005","userName or password is null"));
            return;
        }
        if(TextUtils.isEmpty(baseCountry)){
            baseCountry = Locale.getDefault().getCountry();
        }
        // Defaults for state and client id go to the server as is. The returned state is copied
        // into the LoginInfo without being compared to this value.
        if (TextUtils.isEmpty(state)) {
            state = "REDIRECTION";
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = "NormeZo";
        }
        if(TextUtils.isEmpty(region)){
            region = "us-west-2";
        }
        // With no token kinds given, both access and refresh tokens are requested.
        if(token == null || token.length == 0){
            token = new String[]{"access","refresh"};
        }
        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByEmail("registrations/%s/tokens", email),
                new Response.Listener<NetworkResponse>() {

                    // A direct success status carries no Location with tokens, so it is reported
                    // as C020004 instead of success.
                    @Override
                    public void onResponse(final NetworkResponse response) {
                        try {
                            WebAPI.debugInfo(response);
                            ApiResult.onErrorCallback(callback,new ErrorCode("C020004",""));
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        // Redirects are not followed, so the successful 303 with the tokens ends up here
                        if (response.statusCode == 303) {
                            // Without headers there is no Location, and the flow falls through to
                            // C020004 below.
                            if (response.headers != null) {
                                final String location = response.headers.get("Location");
                                // Only the part before '?' is logged, so token values in the query
                                // stay out of the log.
                                PanLog.d("location:"+(location == null ? null : location.split("\\?", 2)[0]));
                                final Uri uri = Uri.parse(location);
                                // The Location is accepted only if it contains the redirect URI
                                // sent in the request, which is the default URI when none was
                                // given.
                                if ((redirectUri == null && location.contains("https://signin.example/successsignin.html")) || location.contains(redirectUri)) {
                                    // The server can signal failure inside a 303 with an error
                                    // query parameter. That value becomes the error code.
                                    final String errorCode = uri.getQueryParameter("error");
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        ApiResult.onErrorCallback(callback,new ErrorCode(errorCode, EmailCode.mapErrMsg4SigninRsp(response.statusCode)));
                                        return;
                                    }
                                    final String mailState = uri.getQueryParameter("state");
                                    final String mailRegion = uri.getQueryParameter("region");
                                    final String mailToken = uri.getQueryParameter("access");
                                    final String mailSub = uri.getQueryParameter("sub");
                                    final String mailRefresh = uri.getQueryParameter("refresh");
                                    String mailExpiration = uri.getQueryParameter("expiration");
                                    if(PanLog.isLoggable()){
                                        PanLog.d("login success state "+mailState+ " region "+ mailRegion+" sub "+mailSub+" expiration "+mailExpiration);
                                    }
                                    // An access token is required to build a session. A 303
                                    // without one falls through to C020004.
                                    if (!TextUtils.isEmpty(mailToken)) {
                                        final LoginInfo mailInfo = new LoginInfo();
                                        if (!TextUtils.isEmpty(mailRegion)) {
                                            mailInfo.setRegion(mailRegion);
                                        }
                                        mailInfo.setState(mailState);
                                        mailInfo.setToken(mailToken);
                                        mailInfo.setEmail(email);
                                        // The expiration is parsed as a long. A malformed value
                                        // throws, and the outer catch reports C020004.
                                        if(!TextUtils.isEmpty(mailExpiration)){
                                            mailInfo.setExpiration(Long.parseLong(mailExpiration));
                                        }
                                        mailInfo.setRefresh(mailRefresh);
                                        boolean flag = false;
                                        // With subs enabled, the sub becomes the record's oauth id
                                        // and is added to the mail's sub list, so getLastSub can
                                        // find it later.
                                        if (!TextUtils.isEmpty(mailSub) && Configs.supportSubEnable) {
                                            mailInfo.setOauthId(mailSub);

                                            flag = Keeper.setMailInfo(mContext, email, mailSub, mailInfo) & true;
                                            flag = flag & Keeper.updateSubsByMail(mContext, email, mailSub);

                                        } else {
                                            flag = Keeper.setMailInfo(mContext, email, null, mailInfo) & true;

                                        }

                                        // The email is added to login history so getLastLoginMail
                                        // returns it. Success is reported only when every store
                                        // call returned true.
                                        flag = flag & Keeper.setLoginHistory(1, mContext, email);
                                        if (flag) {
                                            ApiResult.onSuccessCallback(callback,mailInfo);
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached when the 303 lacks headers, a matching Location or an access
                            // token, or when a store call failed.
                            ApiResult.onErrorCallback(callback,new ErrorCode("C020004",""));

                        } else {
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4SigninRsp(response.statusCode)));
                        }
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    // Unlike the other methods, a handling exception here still reports C020004,
                    // so the caller is not left waiting.
                    e.printStackTrace();
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                }
            }
        });
        // State, client id and password go in as request parameters. How they are encoded is up to
        // RestfulRequest.
        request.addParams("state", state);
        request.addParams("client_id", clientId);
        request.addParams("password", password);
        // Must be the same URI the 303 check above looks for in the Location. Changing one without
        // the other makes every sign-in fail.
        request.addParams("redirect_uri", (redirectUri == null ?"https://signin.example/successsignin.html":redirectUri));
        request.addParams("region", region);
        // addParams is called once per token kind. With the default {access, refresh} it is called
        // twice with the key "token".
        for (String item : token) {
            request.addParams("token", item);
        }
        if(!TextUtils.isEmpty(sub) && Configs.supportSubEnable){
            request.addParams("sub", sub);
        }
        if(!TextUtils.isEmpty(scope)){
            request.addParams("scope", scope);
        }
        if(!TextUtils.isEmpty(objects)){
            request.addParams("objects", objects);
        }
        if(!TextUtils.isEmpty(properties)){
            request.addParams("properties", properties);
        }
        // An empty locale country is sent as "unknown" rather than as an empty value.
        request.addParams("country_code",TextUtils.isEmpty(baseCountry) ? "unknown":baseCountry);
        // Must stay false; the 303 handling in the error listener depends on it.
        request.setInstanceFollowRedirects(false);
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        // Same 30 s timeout and single retry as the other calls, so the retry waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }


    /**
     * Older form that always asks for access and refresh tokens and sends no country code.
     */
    @Override
    @Deprecated
    public void registrations(String name,String email, String password,String region, String marketing, String redirectUri,
                              Callback<LoginInfo, ErrorCode> callback) {
        registrations(name,email,password,region,marketing,new String[]{"access","refresh"},redirectUri,callback);
    }
    

    /**
     * The region and marketing arguments appear in the other order in this signature but are
     * forwarded in the right slots. Tokens and redirect URI go in as null, so both take the full
     * method's defaults.
     */
    @Override
    public void registrations(String name,String email, String password,String marketing, String region, String redirectUri,String baseCountry, Callback<LoginInfo, ErrorCode> callback) {
        registrations(name,email, password, region,marketing, null, null,baseCountry,callback);
    }

    /**
     * Forwards with a null country code, so the device locale is used.
     */
    @Override
    @Deprecated
    public void registrations(String name,String email, String password,String region,String marketing,String[] tokens,String redirectUri, Callback<LoginInfo, ErrorCode> callback){
        registrations(name,email, password, region, marketing, tokens, redirectUri, null, callback);
    }

    /**
     * Forwards with no verification code.
     */
    @Override
    public void registrations(String name,String email, String password,String region,String marketing,String[] tokens,String redirectUri,String countryCode, Callback<LoginInfo, ErrorCode> callback){
        registrations(name,email, password, region, marketing, tokens, redirectUri, countryCode, null, callback);
    }

    /**
     * Creates an account with POST registrations/<user>. As with sign-in, the tokens arrive in a
     * 303 Location that is parsed in the error listener and stored through Keeper. A 400 is
     * reported with the numeric code taken from its JSON body.
     */
    public void registrations(String name,String userName, String password,String region,String marketing,String[] tokens,String redirectUri,String countryCode,String code, final Callback<LoginInfo, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005","params is null"));
            return;
        }
        if(TextUtils.isEmpty(countryCode)){
            countryCode = Locale.getDefault().getCountry();
        }
        // With no token kinds given, both access and refresh are requested.
        if(tokens == null || tokens.length == 0){
            tokens = new String[]{"access","refresh"};
        }
        // The default redirect URI here is the one sign-in uses, so both flows accept the same
        // Location.
        if (TextUtils.isEmpty(redirectUri)) {
            redirectUri = "https://signin.example/successsignin.html";
        }
        if(TextUtils.isEmpty(region)){
            region = "us-west-2";
        }
        if(TextUtils.isEmpty(marketing)){
            marketing = "AmazFit";
        }
        PanLog.d("[POST] registrations userName:"+userName+" redirectUri:"+redirectUri+" token:"+tokens.length+" marketing:"+marketing);
        
        // Java lets an anonymous class capture only effectively final locals. redirectUri is
        // reassigned above, so it needs a final copy.
        final String finalRedirectUri = redirectUri;
        RestfulRequest request = new RestfulRequest(Request.Method.POST, getUrlByEmail("registrations/%s", userName),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(final NetworkResponse response) {
                        // A direct success status has no token Location, so it is reported as
                        // C020004.
                        try {
                            WebAPI.debugInfo(response);
                            ApiResult.onErrorCallback(callback,new ErrorCode("C020004",""));
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        // Redirects are not followed, so the successful 303 with the tokens ends up here
                        if (response.statusCode == 303) {

                            if (response.headers != null) {
                                final String location = response.headers.get("Location");
                                PanLog.d("location:"+(location == null ? null : location.split("\\?", 2)[0]));
                                final Uri uri = Uri.parse(location);
                                // Only a Location containing the redirect URI sent in the request
                                // is accepted.
                                if (location.contains(finalRedirectUri)) {
                                    final String errorCode = uri.getQueryParameter("error");
                                    // An error in the redirect query fails the sign-up. The
                                    // message comes from the sign-up table, which takes the whole
                                    // response.
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        ApiResult.onErrorCallback(callback,new ErrorCode(errorCode, EmailCode.mapErrMsg4SignupRsp(response)));
                                        return;
                                    }
                                    final String mailState = uri.getQueryParameter("state");
                                    final String mailRegion = uri.getQueryParameter("region");
                                    final String mailToken = uri.getQueryParameter("access");
                                    final String mailSub = uri.getQueryParameter("sub");
                                    final String mailRefresh = uri.getQueryParameter("refresh");
                                    String mailExpiration = uri.getQueryParameter("expiration");
                                    if(PanLog.isLoggable()){
                                        PanLog.d("registrations success state "+mailState+ " region "+ mailRegion+" sub "+mailSub+" expiration "+mailExpiration);
                                    }
                                    // Without an access token nothing is stored, and the flow ends
                                    // in C020004 below.
                                    if (!TextUtils.isEmpty(mailToken)) {
                                        final LoginInfo mailInfo = new LoginInfo();
                                        if (!TextUtils.isEmpty(mailRegion)) {
                                            mailInfo.setRegion(mailRegion);
                                        }
                                        mailInfo.setState(mailState);
                                        mailInfo.setToken(mailToken);
                                        mailInfo.setEmail(userName);
                                        if(!TextUtils.isEmpty(mailExpiration)){
                                            mailInfo.setExpiration(Long.parseLong(mailExpiration));
                                        }
                                        mailInfo.setRefresh(mailRefresh);
                                        boolean flag = false;
                                        // When subs are enabled, the sub is recorded both on the
                                        // LoginInfo and in the mail's sub list.
                                        if (!TextUtils.isEmpty(mailSub)  && Configs.supportSubEnable) {
                                            mailInfo.setOauthId(mailSub);

                                            flag = Keeper.setMailInfo(mContext, userName, mailSub, mailInfo) & true;
                                            flag = flag & Keeper.updateSubsByMail(mContext, userName, mailSub);

                                        } else {
                                            flag = Keeper.setMailInfo(mContext, userName, null, mailInfo) & true;

                                        }

                                        // The new account becomes the latest login-history entry,
                                        // so getCurrentLoginInfo returns it.
                                        flag = flag & Keeper.setLoginHistory(1, mContext, userName);
                                        if (flag) {
                                           ApiResult.onSuccessCallback(callback,mailInfo);
                                            return;
                                        }
                                    }
                                }
                            }

                            // Reached when headers, a matching Location or the token are missing,
                            // or a store call failed.
                            ApiResult.onErrorCallback(callback,new ErrorCode("C020004",""));

                        } else {
                            // For a 400 the body is read as a JSON ErrorCode and its numeric code
                            // is appended. A body code of 1001 gives "400:1001"; an unreadable
                            // body gives "400:0". Other statuses, such as 409, are sent as just
                            // "409".
                            int errorCode = 0;
                            if(response.statusCode == 400){
                                ErrorCode bodyError;
                                try {
                                    // The body is decoded with the charset named in the response
                                    // headers, via Volley's HttpHeaderParser.
                                    String parsed = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                                    bodyError = new Gson().fromJson(parsed, ErrorCode.class);
                                }catch (Exception e){
                                    bodyError = null;
                                }
                                if(bodyError != null){
                                    errorCode = bodyError.getCode();
                                }
                            }
                            ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode == 400?(response.statusCode+":"+errorCode):response.statusCode), EmailCode.mapErrMsg4SignupRsp(response)));
                        }
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                }
            }
        });
        // The verification code is added only when the caller gave one.
        if(!TextUtils.isEmpty(code)) {
            request.addParams("code", code);
        }
        // The client id is fixed here, unlike sign-in, which takes it as an argument.
        request.addParams("client_id", "NormeZo");
        request.addParams("password", password);
        request.addParams("redirect_uri", redirectUri);
        request.addParams("region", region);
        request.addParams("marketing",marketing);
        request.addParams("country_code",TextUtils.isEmpty(countryCode) ? "unknown":countryCode);
        // A build switch decides whether new accounts are subscribed to marketing mail.
        if (Configs.emailFaceSubscribe) {
            request.addParams("subscriptions", "marketing");
        }
        if (!TextUtils.isEmpty(name)) {
            request.addParams("name", name);
        }
        // The state is fixed here; sign-in lets the caller choose it.
        request.addParams("state", "REDIRECTION");
        for (String item : tokens) {
            request.addParams("token", item);
        }
        // Must stay false so the 303 reaches the error listener above.
        request.setInstanceFollowRedirects(false);
        request.setShouldCache(false);
        request.addSystemParams(mContext);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Clears the stored sub list for a mail in two places: the entity kept by
     * com.normezo.passport.Keeper, and a Settings.System string under the same key, which is set
     * to empty. Both steps run before the && is evaluated, so the result is true only if both
     * succeeded.
     */
    @Override
    public boolean removeSubMails(String mail) {
        if(TextUtils.isEmpty(mail)){
            return false;
        }
        final String key = Keeper.buildKeyForSubList(mail);
        boolean entityCleared = com.normezo.passport.Keeper.clearEntity(mContext, key);
        boolean settingCleared = Settings.System.putString(mContext.getContentResolver(), key, "");
        PanLog.d("###removeSubMails ok###");
        return entityCleared&&settingCleared;
    }

    /**
     * Forwards with no sub.
     */
    @Override
    public void resendConfirmation(String userName, String baseCountry, String region, Callback<String, ErrorCode> callback) {
        resendConfirmation(userName,null,baseCountry,region,callback);
    }

    /**
     * Asks the server to send the confirmation mail again, with a POST to a URL whose query holds
     * sub, marketing and region. 200 and 202 count as success.
     */
    @Override
    public void resendConfirmation(String userName,String sub, String baseCountry, String region, final Callback<String, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005","userName is null"));
            return;
        }
        if(TextUtils.isEmpty(region)){
            region = "us-west-2";
        }
        // The baseCountry value is sent as the marketing query value by getResendConfirmationUrl,
        // so its default is the fixed marketing string.
        if(TextUtils.isEmpty(baseCountry)){
            baseCountry = "AmazFit";
        }

        PanLog.d("[GET] resendConfirmation sub:"+sub + " emailAddress:"+userName+" marketing:"+baseCountry+" region:"+region);

        RestfulRequest request = new RestfulRequest(Request.Method.POST,
                getResendConfirmationUrl(userName,sub, baseCountry, region), new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(final NetworkResponse response) {
                WebAPI.debugInfo(response);
                // Any status other than 200 or 202 is mapped through the resend-confirmation
                // message table.
                if (response.statusCode != 202 && response.statusCode != 200) {
                    ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ResendConfirmationRsp(response.statusCode)));
                } else {
                    ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        if(response.headers != null){
                            String type = response.headers.get("Content-Type");
                            PanLog.d("Content type:"+type);
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ResendConfirmationRsp(response.statusCode)));
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setShouldCache(false);
        request.addSystemParams(mContext);
        // A shorter timeout than the other calls: 10 s, and the single retry waits 10000 + 10000 ×
        // 1 = 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    /**
     * Forwards with no sub.
     */
    @Override
    public void resetPassword(String userName, String region,String baseCountry,final Callback<String, ErrorCode> callback) {
        resetPassword(userName,null,region,baseCountry,callback);
    }

    /**
     * Forwards with no verification code.
     */
    @Override
    public void resetPassword(String userName, String sub,String region, String baseCountry, Callback<String, ErrorCode> callback) {
        resetPassword(userName,sub,region,baseCountry,null,callback);
    }

    /**
     * Starts a password reset with DELETE on registrations/<user>/password. Sub, region, marketing
     * and code travel in the query string, and 200 or 202 counts as success.
     */
    public void resetPassword(String userName, String sub, String region, String baseCountry, String code, final Callback<String, ErrorCode> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ApiResult.onErrorCallback(callback,new ErrorCode("C020005","userName is null"));
            return;
        }
        if(TextUtils.isEmpty(region)){
            region = "us-west-2";
        }
        // The baseCountry argument fills the marketing query parameter, so it defaults to the
        // fixed marketing string.
        if(TextUtils.isEmpty(baseCountry)){
            baseCountry = "AmazFit";
        }

        PanLog.d("[DELETE] resetPassword email:"+userName+" sub:"+sub+" region:"+region+" marketing:"+baseCountry);
        // The user name was checked above, so getResetPasswordUrl returns null only if building
        // the URI throws.
        RestfulRequest request = new RestfulRequest(Request.Method.DELETE,
                getResetPasswordUrl(userName,sub, region, baseCountry,code), new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(final NetworkResponse response) {
                WebAPI.debugInfo(response);
                if (response.statusCode != 202 && response.statusCode != 200) {
                    ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ResetPasswordRsp(response.statusCode)));
                } else {
                    ApiResult.onSuccessCallback(callback, String.valueOf(response.statusCode));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        final NetworkResponse response = error.networkResponse;
                        WebAPI.debugInfo(response);
                        if(response.headers != null){
                            String type = response.headers.get("Content-Type");
                            PanLog.d("Content type:"+type);
                        }
                        ApiResult.onErrorCallback(callback, new ErrorCode(String.valueOf(response.statusCode), EmailCode.mapErrMsg4ResetPasswordRsp(response.statusCode)));
                    } else {
                        ApiResult.onErrorCallback(callback, new ErrorCode("C020004", ""));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.addSystemParams(mContext);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
        RequestManager.getDefault(mContext).add(request);
    }

    

    /**
     * Builds the resend-confirmation URL with every value URL-encoded by hand. An encoding
     * exception is swallowed, and that value is left as it came in.
     */
    public static String getResendConfirmationUrl(String userName,String sub, String baseCountry, String region) {
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            if(!TextUtils.isEmpty(baseCountry)) {
                baseCountry = URLEncoder.encode(baseCountry, "UTF-8");
            }
            region = URLEncoder.encode(region,"UTF-8");
            if(!TextUtils.isEmpty(sub)) {
                sub = URLEncoder.encode(sub, "UTF-8");
            }
        } catch (final Exception e) {
        }
        String url = String.format(Configs.getUserDomain()+"registrations/%s/confirmation?marketing=%s&region=%s", userName, baseCountry,region);
        // With subs enabled and a sub given, the same URL is rebuilt with sub as the first query
        // parameter.
        if(Configs.supportSubEnable && !TextUtils.isEmpty(sub)){
            url = String.format(Configs.getUserDomain()+"registrations/%s/confirmation?sub=%s&marketing=%s&region=%s", userName,sub, baseCountry,region);
        }
        PanLog.d("getResendConfirmationUrl:" + url);
        return url;
    }

    /**
     * Only the path segment is encoded with URLEncoder. Query values go through
     * Uri.Builder.appendQueryParameter, which encodes them itself, and empty optional values are
     * left out. It returns null for an empty user name or when building the URI throws.
     */
    public static String getResetPasswordUrl(String userName,String sub,String region, String baseCountry,String code) {
        if(TextUtils.isEmpty(userName)){
            PanLog.e("getResetPasswordUrl-->userName is null");
            return null;
        }
        try {
            final String url = String.format(Configs.getUserDomain()+"registrations/%s/password?",
                    URLEncoder.encode(userName, "UTF-8"));
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if(Configs.supportSubEnable && !TextUtils.isEmpty(sub)){
                builder.appendQueryParameter("sub",sub);
            }
            if(!TextUtils.isEmpty(region)) {
                builder.appendQueryParameter("region", region);
            }
            if(!TextUtils.isEmpty(baseCountry)) {
                builder.appendQueryParameter("marketing", baseCountry);
            }
            if(!TextUtils.isEmpty(code)) {
                builder.appendQueryParameter("code", code);
            }
            Uri uri = builder.build();
            String finalUrl = uri.toString();
            PanLog.d("getResetPasswordUrl "+finalUrl);
            return finalUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUrlByEmail(final String urlPath, String userName) {
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (final Exception e) {
        }
        final String url = String
                .format(Configs.getUserDomain()+urlPath, userName);
        PanLog.d(url);
        return url;
    }

}
