/*
 * Builds and sends the sign-in and account HTTP calls of an Android client through Volley. Each
 * public method gathers parameters, resolves a URL (usually through getIdUrl, which prefers the
 * domain inside the cached login token, then a stored Domain entity, then a build-mode default),
 * wraps everything in an EntityRequest that parses the reply into an entity class, and queues it
 * on the default RequestManager. The asynchronous methods report parsed replies and Volley errors
 * through an HttpCallback. Several of them first turn a non-empty server error code into a
 * ServiceError and pass on a reply only when its result equals "ok". getAppToken and the
 * two-argument renewLoginToken instead block on a RequestFuture inside syncToken and fold any
 * failure into a LoginToken whose error code comes from getError.
 */
package com.normezo.passport.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.ext.RequestManager;
import com.normezo.passport.Configs;
import com.normezo.passport.Keeper;
import com.normezo.passport.PanLog;
import com.normezo.passport.entity.AppInfo;
import com.normezo.passport.entity.BindAccount;
import com.normezo.passport.entity.BindList;
import com.normezo.passport.entity.BindResult;
import com.normezo.passport.entity.Device;
import com.normezo.passport.entity.Domain;
import com.normezo.passport.entity.Entity;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Result;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.error.ArgumentError;
import com.normezo.passport.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Stateless holder of static request builders; all shared state is read from Keeper, Configs and
 * the RequestManager queue.
 */
public class WebAPI {
    /**
     * 封装了网络错误
     */
    public static class ServiceError extends VolleyError {
        /**
         * Optional human-readable text; every construction in this class uses the one-argument
         * constructor, so it stays null here.
         */
        public String errorMsg;

        /**
         * Code taken from the reply's error code field, or a fixed code chosen locally when the
         * reply is missing.
         */
        public String errorCode;

        public ServiceError(String errCode) {
            this.errorCode = errCode;
        }

        public ServiceError(String errCode, String errMsg) {
            this.errorCode = errCode;
            this.errorMsg = errMsg;
        }

        @Override
        public String toString() {
            return "ServiceError [errorMsg=" + errorMsg + ", errorCode="
                    + errorCode + "]";
        }

    }

    /**
     * Result sink for the asynchronous calls: each queued request ends in onSuccess with the
     * parsed entity or onFailure with a VolleyError or ServiceError.
     */
    public interface HttpCallback<T> {
        public void onSuccess(T response);

        public void onFailure(VolleyError ex);
    }

    /**
     * 获取完整的URL地址
     * 
     * @param path
     * @return
     */
    public static String getIdUrl(Context context, String path) {
        // Host resolution order: the domain inside the in-memory token cache, then the Domain
        // entity stored under "domain_key", then the staging or production default picked by
        // Configs.isDebugMode.
        LoginToken token = Keeper.getTokenCache(context);
        Domain domain = null;
        if (token != null) {
            domain = token.getDomain();
        }
        // 从内存中读取DNS
        String dns = null;
        // A domain object whose id DNS is empty counts as missing, so the stored copy is tried
        // next.
        if (domain != null && !TextUtils.isEmpty(domain.getIdDns())) {
            dns = domain.getIdDns();
        } else { // 从缓存中读取DNS
            // Reassigns domain, so the cached token's domain is discarded when it lacks a usable
            // DNS.
            domain = Keeper.readEntity(context, "domain_key", Domain.class);
            if (domain != null && !TextUtils.isEmpty(domain.getIdDns())) {
                dns = domain.getIdDns();
            }
        }

        // Reached when neither cached nor stored domain gives a DNS.
        if (TextUtils.isEmpty(dns)) {
            dns = Configs.isDebugMode ? Configs.ID_SERVER_INDEX_STAGING
                    : Configs.ID_SERVER_INDEX_PRODUCT;
        }

        // Guarantees exactly one separator before the path when the host lacks a trailing slash,
        // e.g. dns "id.host" and path "v1/logout" give "id.host/v1/logout"; an already slashed
        // host is left as is.
        if (!TextUtils.isEmpty(dns) && !dns.endsWith("/")) {
            dns += "/";
        }

        String result = dns + path;
        PanLog.d("getIdUrl:" + result);
        return result;
    }

	/**
	 * Always uses the build-mode default host, ignoring any cached or stored domain, and
	 * concatenates the v2 login path directly without the slash handling of getIdUrl.
	 */
	public static String getIdUrlIndex() {
		String dns = Configs.isDebugMode ? Configs.ID_SERVER_INDEX_STAGING : Configs.ID_SERVER_INDEX_PRODUCT;
		String result = dns + Configs.PATH.THIRD_PARTY_LOGIN_V2;
		PanLog.d("getIdUrlIndex:" + result);
		return result;
	}

    /**
     * DefaultRetryPolicy(30000, 1, 1.0F) starts with a 30 s timeout and allows one retry; Volley
     * grows the timeout by timeout times multiplier on retry, so the second attempt waits 60 s.
     * Returns the same request so it can be passed straight into add().
     */
    public static Request<?> setRetryPolicy(Request<?> request) {
        // 超时时间: 30s
        // 重试次数:1
        DefaultRetryPolicy retry = new DefaultRetryPolicy(30000,
                1,
                1.0F);
        request.setRetryPolicy(retry);
        return request;
    }

    /**
     * Logs status, headers and body of a raw response, and does nothing unless logging is enabled,
     * so the decoding cost is skipped in quiet builds.
     */
    public static void debugInfo(NetworkResponse response) {
        if (!PanLog.isLoggable()) {
            return;
        }
        try {
            // Decodes the body with the charset named in the response headers, falling back to
            // Volley's default charset when none is given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // Copies the headers so trimming Location below does not alter the map the response
            // itself holds.
            Map<String, String> headers = response.headers == null ? null : new HashMap<>(response.headers);
            if (headers != null && headers.get("Location") != null) {
                // Keeps only the part before the first "?", e.g. "a/b?x=1&y=2" is logged as "a/b",
                // so query parameters in redirects are not written to the log.
                headers.put("Location", headers.get("Location").split("\\?", 2)[0]);
            }
            PanLog.d("DebugInfo statusCode:" + response.statusCode + "Header:"
                    + Utils.encodeParameters(headers) + " Body:"
                    + jsonString);
        } catch (Exception e) {
            // Any failure while building the log line is swallowed so debugging never breaks
            // response handling.
            e.printStackTrace();
        }
    }

    /**
     * Maps an exception to the string error code the rest of the client stores in LoginToken and
     * ServiceError.
     */
    public static String getError(Exception ex) {
        // RequestFuture.get wraps request failures in ExecutionException; the underlying
        // VolleyError is pulled out so the class checks below can match it.
        if (ex instanceof ExecutionException) {
            try {
                // If the cause is not a VolleyError the cast throws, the exception is caught, ex
                // stays the ExecutionException and the method returns the final default code.
                ex = (VolleyError) ex.getCause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A ServiceError already holds a server or locally chosen code and is returned verbatim;
        // the remaining Volley subclasses each get a fixed code, and anything else, including
        // InterruptedException, gets "C020000".
        if (ex instanceof ServiceError) {
            return ((ServiceError) ex).errorCode;
        }else if (ex instanceof AuthFailureError) {
            return "C050000";
        } else if (ex instanceof NoConnectionError) {
            return "C020001";
        } else if (ex instanceof ParseError) {
            return "C050001";
        } else if (ex instanceof ServerError) {
            return "C050002";
        } else if (ex instanceof TimeoutError) {
            return "C050003";
        } else {
            return "C020000";
        }
    }

    /**
     * 退出登录
     * 
     * @param context
     * @param loginToken
     * @param callback
     */
    public static void logout(Context context, String loginToken,
            final HttpCallback<Entity> callback) {
        // With no callback or an empty token, nothing is sent and nothing is reported.
        if (callback == null || TextUtils.isEmpty(loginToken)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", loginToken);
        params.put("os_version", Configs.SDK_VERSION);
        if (PanLog.isLoggable()) {
            PanLog.d(Utils.encodeParameters(params));
        }
        // Host comes from getIdUrl, so logout goes to whichever domain the cached token or stored
        // domain names.
        String url = getIdUrl(context, Configs.PATH.LOGOUT);
        EntityRequest<Entity> request =
                new EntityRequest<Entity>(Request.Method.POST,
                        url,
                        params,
                        Entity.class,
                        new Listener<Entity>() {
                            @Override
                            public void onResponse(Entity response) {
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
        // Lets EntityRequest attach its shared system parameters from the context before queuing.
        request.addSystemParams(context);
        // Logout replies must not be served from Volley's cache.
        request.setShouldCache(false);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 第三方登录
     * 
     * @param context
     * @param params
     * @param callback
     */
    public static void thirdPartyLogin(final Context context, final String provider,
            Map<String, String> params, final HttpCallback<LoginToken> callback) {
        // The caller's params map is sent as the POST form unchanged; no required keys are checked
        // here.
        if (PanLog.isLoggable()) {
            PanLog.d(Utils.encodeParameters(params));
        }
        String url = getIdUrl(context, Configs.PATH.THIRD_PARTY_LOGIN);
        EntityRequest<LoginToken> request =
                new EntityRequest<LoginToken>(Request.Method.POST,
                        url,
                        params,
                        LoginToken.class,
                        new Listener<LoginToken>() {
                            @Override
                            public void onResponse(LoginToken response) {
                                if (callback != null) {
                                    // Tags the parsed token with the caller's provider before
                                    // passing it on, so later relogin or refresh code knows which
                                    // provider produced it.
                                    response.setProvider(provider);
                                    callback.onSuccess(response);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
        request.setShouldCache(false);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

	/**
	 * 第三方登录
	 *
	 * @param context
	 * @param callback
	 */
	public static void loginV2(final Context context, final String provider, final String thirdName,
							   final String appName, final String grantType, final String code, final String deviceId,
							   final String deviceModel, final String appVersion, final String countryCode,
							   final String lang, final String source, final HttpCallback<LoginToken> callback) {
		// Dumps every argument, including the authorization code, only when logging is enabled.
		if (PanLog.isLoggable()) {
			StringBuilder builder = new StringBuilder();
			builder.append("loginV2----->\n");
			builder.append("provider:" + provider + "\n");
			builder.append("thirdName:" + thirdName + "\n");
			builder.append("appName:" + appName + "\n");
			builder.append("grantType:" + grantType + "\n");
			builder.append("code:" + code + "\n");
			builder.append("deviceId:" + deviceId + "\n");
			builder.append("deviceModel:" + deviceModel + "\n");
			builder.append("appVersion:" + appVersion + "\n");
			builder.append("countryCode:" + countryCode + "\n");
			builder.append("lang:" + lang + "\n");
			builder.append("source:" + source);
			PanLog.d(builder.toString());
		}

		// Eight fields are mandatory; a missing one throws IllegalArgumentException on the calling
		// thread instead of going through the callback, so callers must validate or catch it.
		if (TextUtils.isEmpty(thirdName) || TextUtils.isEmpty(appName)
				|| TextUtils.isEmpty(grantType) || TextUtils.isEmpty(code)
				|| TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceModel)
				|| TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(countryCode)) {
			throw new IllegalArgumentException("The request parameter can not be null");
		}

		Map<String, String> params = new HashMap<>();
		params.put("third_name", thirdName);
		params.put("app_name", appName);
		params.put("grant_type", grantType);
		params.put("code", code);
		params.put("device_id", deviceId);
		params.put("device_model", deviceModel);
		params.put("app_version", appVersion);
		params.put("country_code", countryCode);
		// lang and source are optional and are left out of the form entirely when empty, not sent
		// as blank values.
		if (!TextUtils.isEmpty(lang)) {
			params.put("lang", lang);
		}

		if (!TextUtils.isEmpty(source)) {
			params.put("source", source);
		}

		if (PanLog.isLoggable()) {
			String encodeParam = Utils.encodeParameters(params);
			PanLog.d(encodeParam);
		}

		// Unlike thirdPartyLogin, the v2 endpoint always uses the build-mode default host and
		// ignores any cached domain.
		String url = getIdUrlIndex();
		EntityRequest<LoginToken> request =
				new EntityRequest<LoginToken>(Request.Method.POST,
						url,
						params,
						LoginToken.class,
						new Listener<LoginToken>() {
							@Override
							public void onResponse(LoginToken response) {
								if (callback != null) {
									// Same provider tagging as thirdPartyLogin, so tokens from
									// both login paths look alike downstream.
									response.setProvider(provider);
									callback.onSuccess(response);
								}
							}
						}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.onFailure(error);
						}
					}
				});
		request.setShouldCache(false);
		request.addSystemParams(context);
		RequestManager.getDefault(context).add(setRetryPolicy(request));
	}

    /**
     * 第一步 重新登录
     * 
     * @param context
     * @param loginToken
     * @param callback
     */
    public static void relogin(final Context context, final String provider, String loginToken,
            final HttpCallback<LoginToken> callback) {
        // Form values come from the app info and the cached Device, so both must be available
        // before relogin is called.
        AppInfo info = Utils.getAppInfo(context);
        Device device = Utils.getDeviceCache(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", loginToken);
        params.put("app_name", info.getAppId());
        params.put("device_id_type", device.getDeviceidType());
        params.put("device_id", device.getDeviceid());
        // Language code of the default locale, e.g. "en" for an English locale.
        params.put("lang", Locale.getDefault().getLanguage());
        // The same source string syncToken sends, built from the app info.
        params.put("source", info.buildParams());
        params.put("device_model", device.getDeviceModel());
        params.put("os_version", Configs.SDK_VERSION);
        if (PanLog.isLoggable()) {
            PanLog.d(Utils.encodeParameters(params));
        }
        String url = getIdUrl(context, Configs.PATH.RELOGIN);
        EntityRequest<LoginToken> request =
                new EntityRequest<LoginToken>(Request.Method.POST,
                        url,
                        params,
                        LoginToken.class,
                        new Listener<LoginToken>() {
                            @Override
                            public void onResponse(LoginToken response) {
                                if (callback != null) {
                                    // Records the provider on the refreshed token, as the login
                                    // methods do.
                                    response.setProvider(provider);
                                    callback.onSuccess(response);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
        request.setShouldCache(false);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 第二步 获取AppToken
     * 
     * @param context
     * @param loginToken
     * @return
     */
    public static LoginToken getAppToken(Context context, String loginToken) {
        // Blocking call: issues the app_tokens GET through syncToken and waits for it on the
        // calling thread; failures come back as a LoginToken with an error code, not as an
        // exception.
        return syncToken(context, false, loginToken);
    }

    /**
     * 刷新loginToken
     * 
     * @param context
     * @param loginToken
     * @return
     */
    public static LoginToken renewLoginToken(Context context, String loginToken) {
        // Blocking variant of the refresh that shares syncToken with getAppToken, differing only
        // in the endpoint path.
        return syncToken(context, true, loginToken);
    }

    /**
     * 刷新loginToken
     * 
     * @param context
     * @param loginToken
     */
    public static void renewLoginToken(Context context, String loginToken,
            final HttpCallback<LoginToken> callback) {
        // Asynchronous refresh: posts the login token and SDK version and unwraps the reply into
        // success or failure.
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", loginToken);
        params.put("os_version", Configs.SDK_VERSION);
        if (PanLog.isLoggable()) {
            PanLog.d(Utils.encodeParameters(params));
        }
        String url = getIdUrl(context, Configs.PATH.RENEW_LOGIN_TOKEN);
        EntityRequest<LoginToken> request =
                new EntityRequest<LoginToken>(Request.Method.POST,
                        url,
                        params,
                        LoginToken.class,
                        new Listener<LoginToken>() {
                            @Override
                            public void onResponse(LoginToken response) {
                                if (callback != null) {
                                    // A missing parsed reply is reported as a failure with code
                                    // "C020000" so the caller is not left waiting.
                                    if (response == null) {
                                        callback.onFailure(new ServiceError(
                                                "C020000"));
                                    } else {
                                        String error = response.getErrorCode();
                                        // A non-empty error code in the body wins over the result
                                        // field and becomes a ServiceError.
                                        if (!TextUtils.isEmpty(error)) { // 发生错误
                                            callback.onFailure(new ServiceError(
                                                    error));
                                        } else if (TextUtils.equals(
                                                response.getResult(),
                                                "ok")) {
                                            callback.onSuccess(response);
                                        }
                                    }
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
        request.setShouldCache(false);
        request.addSystemParams(context);
        // Same 30 s, one-retry, multiplier-1 policy that setRetryPolicy applies, set inline here.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        RequestManager.getDefault(context).add(request);
    }

    /**
     * 重新绑定账号
     * 
     * @param context
     * @param callback
     */
    public static void bindAccount(Context context, final String thirdName,
            final String code, final String grantType, final String appToken,
            final String countryCode,
            final HttpCallback<BindResult> callback) {
        // Binding needs a callback to report into; without one the call just logs and returns.
        if (callback == null) {
            PanLog.d("bindAccount callback is null");
            return;
        }
        // Missing binding inputs are reported through the callback as ArgumentError, and no
        // request is made.
        if (TextUtils.isEmpty(thirdName) || TextUtils.isEmpty(code)
                || TextUtils.isEmpty(grantType)
                || TextUtils.isEmpty(appToken)) {
            callback.onFailure(new ArgumentError());
            return;
        }
        // Country code falls back to the default locale's country, e.g. "US"; if that is empty
        // too, "unknown" is sent.
        String countryCodeStr = countryCode;
        if (TextUtils.isEmpty(countryCodeStr)) {
            countryCodeStr = Locale.getDefault().getCountry();
        }
        if (PanLog.isLoggable()) {
            PanLog.d("thirdName:" + thirdName + " code:" + code + " grantType:"
                    + grantType + " appToken:" + appToken + " countryCode:"
                    + countryCodeStr);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("third_name", thirdName);
        params.put("code", code);
        params.put("grant_type", grantType);
        params.put("country_code", TextUtils.isEmpty(countryCodeStr)?"unknown":countryCodeStr);
        params.put("app_token", appToken);
        String url = getIdUrl(context, Configs.PATH.BIND_ACCOUNT);
        EntityRequest<BindResult> request =
                new EntityRequest<BindResult>(Method.POST,
                        url,
                        params,
                        BindResult.class,
                        new Listener<BindResult>() {
                            @Override
                            public void onResponse(BindResult response) {
                                // A reply that parsed to nothing is reported with code "C050002".
                                if (response == null) {
                                    callback.onFailure(new ServiceError(
                                            "C050002"));
                                } else {
                                    String error = response.getErrorCode();
                                    // A server error code in the body becomes a ServiceError;
                                    // otherwise the reply is passed on when its result equals
                                    // "ok".
                                    if (!TextUtils.isEmpty(error)) {
                                        PanLog.d("getAccount list error"
                                                + error);
                                        callback.onFailure(new ServiceError(
                                                error));
                                    } else {
                                        if (TextUtils.equals(
                                                response.getResult(),
                                                "ok")) {
                                            callback.onSuccess(response);
                                        }
                                    }
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Transport errors go straight to the callback; callback is known
                                // non-null from the guard above.
                                callback.onFailure(error);
                            }
                        });
        request.setShouldCache(false);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 解绑第三方账户
     * 
     * @param context
     * @param thirdName
     * @param thirdId
     * @param appToken
     * @param callback
     */
    public static void unbindAccount(Context context, final String thirdName,
            final String thirdId, final String appToken,
            final HttpCallback<BindAccount> callback) {
        // Same guard sequence as bindAccount: a null callback returns silently, and missing
        // arguments fail through the callback with ArgumentError.
        if (callback == null) {
            PanLog.d("unbindAccount callback is null");
            return;
        }
        if (TextUtils.isEmpty(thirdName) || TextUtils.isEmpty(appToken)
                || TextUtils.isEmpty(thirdId)) {
            callback.onFailure(new ArgumentError());
            return;
        }
        if (PanLog.isLoggable()) {
            PanLog.d("thirdName:" + thirdName + " thirdId:" + thirdId
                    + " appToken:" + appToken);
        }
        // The account to remove is identified by provider name plus the provider-side id,
        // authorized by the app token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("third_name", thirdName);
        params.put("third_id", thirdId);
        params.put("app_token", appToken);
        String url = getIdUrl(context, Configs.PATH.UNBIND_ACCOUNT);
        EntityRequest<BindAccount> request =
                new EntityRequest<BindAccount>(Method.POST,
                        url,
                        params,
                        BindAccount.class,
                        new Listener<BindAccount>() {
                            @Override
                            public void onResponse(BindAccount response) {
                                // Reply handling mirrors bindAccount: null becomes "C050002", a
                                // body error code becomes a ServiceError, and result "ok" is
                                // passed to onSuccess.
                                if (response == null) {
                                    callback.onFailure(new ServiceError(
                                            "C050002"));
                                } else {
                                    String error = response.getErrorCode();
                                    if (!TextUtils.isEmpty(error)) {
                                        PanLog.d("getAccount list error"
                                                + error);
                                        callback.onFailure(new ServiceError(
                                                error));
                                    } else {
                                        if (TextUtils.equals(
                                                response.getResult(),
                                                "ok")) {
                                            callback.onSuccess(response);
                                        }
                                    }
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callback.onFailure(error);
                            }
                        });
        request.setShouldCache(false);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 获取已经绑定的第三方账号列表
     * 
     * @param context
     * @param appToken
     * @param callback
     */
    public static void listAccount(Context context, final String appToken,
            final String osVersion, boolean shouldCache,
            final HttpCallback<BindList> callback) {
        // Same guards as the bind calls; only the app token is required, and osVersion may be
        // null.
        if (callback == null) {
            PanLog.d("listAccount callback is null");
            return;
        }
        if (TextUtils.isEmpty(appToken)) {
            callback.onFailure(new ArgumentError());
            return;
        }
        if (PanLog.isLoggable()) {
            PanLog.d("appToken:" + appToken + " osVersion:" + osVersion
                    + " shouldCache:" + shouldCache);
        }

        // This call is a GET, so the parameters go into the query string instead of a form body;
        // the request is built with null params.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_token", appToken);
        params.put("os_version", osVersion);

        StringBuilder url = new StringBuilder(getIdUrl(context,
                Configs.PATH.LIST_ACCOUNTS));
        // The URL takes the form host/path?app_token=...&os_version=... as produced by
        // Utils.encodeParameters.
        url.append("?");
        url.append(Utils.encodeParameters(params));
        EntityRequest<BindList> request =
                new EntityRequest<BindList>(Method.GET,
                        url.toString(),
                        null,
                        BindList.class,
                        new Listener<BindList>() {
                            @Override
                            public void onResponse(BindList response) {
                                // Reply handling mirrors bindAccount: null becomes "C050002", a
                                // body error code becomes a ServiceError, and result "ok" is
                                // passed on.
                                if (response == null) {
                                    callback.onFailure(new ServiceError(
                                            "C050002"));
                                } else {
                                    String error = response.getErrorCode();
                                    if (!TextUtils.isEmpty(error)) {
                                        PanLog.d("getAccount list error"
                                                + error);
                                        callback.onFailure(new ServiceError(
                                                error));
                                    } else {
                                        if (TextUtils.equals(
                                                response.getResult(),
                                                "ok")) {
                                            callback.onSuccess(response);
                                        }
                                    }
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callback.onFailure(error);
                            }
                        });
        // When caching is wanted, sends a Cache-Control header with max-age=0 (always revalidate)
        // and stale-while-revalidate of 7776000 seconds, i.e. 90 days.
        if (shouldCache) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cache-Control",
                    "max-age=0, stale-while-revalidate=7776000");
            request.setHeaders(headers);
        }
        // Volley's own cache switch follows the same flag, so the list can be answered from cache
        // only when shouldCache is true.
        request.setShouldCache(shouldCache);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 通过前缀和邮箱账号搜索服务器
     * 
     * @param context
     * @param prefix
     * @param params
     * @param callback
     */
    public static void searchExistingUserAccount(Context context,
            String prefix,
            Map<String, String> params,
            final HttpCallback<Result> callback) {
        // The caller supplies the whole POST form, e.g. the account identifier to look up.
        if (PanLog.isLoggable()) {
            String encode = Utils.encodeParameters(params);
            PanLog.d("search user region--->\n" + encode);
        }
        // The URL comes from Configs.getSearchDomain for the given prefix rather than getIdUrl, so
        // this lookup works before any domain is cached.
        String url = Configs.getSearchDomain(prefix);
        EntityRequest<Result> request = new EntityRequest<Result>(Method.POST,
                url,
                params,
                Result.class,
                new Listener<Result>() {
                    @Override
                    public void onResponse(Result response) {
                        PanLog.d("search domain result " + response);
                        // A null parsed reply ends the call with neither onSuccess nor onFailure
                        // invoked.
                        if (response == null) {
                            return;
                        }
                        if (callback != null) {
                            String error = response.getErrorCode();
                            // A body error code becomes a ServiceError; otherwise success needs
                            // result "ok".
                            if (!TextUtils.isEmpty(error)) { // 发生错误
                                PanLog.d(error);
                                callback.onFailure(new ServiceError(
                                        error));
                            } else if (TextUtils.equals(response.getResult(),
                                    "ok")) {
                                callback.onSuccess(response);
                            }
                        } else {
                            PanLog.d("search domain result error cause:callback is null");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the Volley message, or "null" when no error object arrives, before
                        // forwarding it.
                        PanLog.d("search domain result error"
                                + (error == null ? "null" : error.getMessage()));
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
        request.setShouldCache(false);
        request.addSystemParams(context);
        RequestManager.getDefault(context).add(setRetryPolicy(request));
    }

    /**
     * 同步请求token
     * 
     * @param context
     * @param isRenew
     * @param loginToken
     * @return
     */
    private static LoginToken syncToken(Context context, boolean isRenew,
            String loginToken) {
        // A null token returns null instead of an error-coded LoginToken, so callers must handle
        // both shapes.
        if (loginToken == null) {
            return null;
        }
        AppInfo info = Utils.getAppInfo(context);
        // The future acts as both listener and error listener, letting get() below block until one
        // of them fires.
        RequestFuture<LoginToken> future = RequestFuture.newFuture();
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", loginToken);
        params.put("os_version", Configs.SDK_VERSION);
        params.put("source", info.buildParams());
        // isRenew selects the renew endpoint; otherwise the app token path "v1/client/app_tokens"
        // is used, and both are GETs with the same query.
        String path = Configs.PATH.RENEW_LOGIN_TOKEN;
        if (!isRenew) {
            path = "v1/client/app_tokens";
        }
        // The parameters go into the query string, giving
        // host/path?login_token=...&os_version=...&source=....
        StringBuilder sb = new StringBuilder(getIdUrl(context, path));
        sb.append("?");
        sb.append(Utils.encodeParameters(params));
        String url = sb.toString();

        EntityRequest<LoginToken> request = new EntityRequest<LoginToken>(Request.Method.GET,
                url,
                null,
                LoginToken.class,
                future,
                future);
        request.addSystemParams(context);
        request.setShouldCache(false);
        // The request is queued before get() is called, so the future is waiting on a request that
        // is already in flight.
        RequestManager.getDefault(context).add(setRetryPolicy(request));
        if (PanLog.isLoggable()) {
            PanLog.d(url);
        }
        LoginToken token = null;
        try {
            // Blocks the calling thread until the reply is parsed or the request fails after the
            // retry policy gives up.
            token = future.get();
        } catch (Exception e) {
            // Failures are returned as a fresh LoginToken carrying only the getError code, so
            // callers check getErrorCode instead of catching exceptions.
            token = new LoginToken();
            token.setErrorCode(getError(e));
        }
        return token;
    }

    /**
     * 校验AppToken
     * 
     * @param context
     * @param appToken
     * @param callback
     */
    public static void verifyAppToken(Context context, String appToken,
            final HttpCallback<TokenInfo> callback) {
        // Sends app name, app token and SDK version; the parsed TokenInfo is passed on as is, with
        // no error code or result check.
        AppInfo info = Utils.getAppInfo(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_name", info.getAppId());
        params.put("app_token", appToken);
        params.put("os_version", Configs.SDK_VERSION);
        if (PanLog.isLoggable()) {
            PanLog.d(Utils.encodeParameters(params));
        }
        String url = getIdUrl(context, Configs.PATH.VERIFY_APP_TOKEN);
        EntityRequest<TokenInfo> request =
                new EntityRequest<TokenInfo>(Request.Method.POST,
                        url,
                        params,
                        TokenInfo.class,
                        new Listener<TokenInfo>() {
                            @Override
                            public void onResponse(TokenInfo response) {
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });

        request.addSystemParams(context);
        request.setShouldCache(false);
        // Queued without setRetryPolicy, so whatever retry policy EntityRequest has by default
        // applies, not the 30 s, one-retry policy used elsewhere.
        RequestManager.getDefault(context).add(request);
    }
}
