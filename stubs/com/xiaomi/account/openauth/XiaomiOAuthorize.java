package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.util.Base64;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

/**
 * Stands in for the Xiaomi account OAuth SDK's XiaomiOAuthorize (Xiaomi account OAuth is not
 * served): the phone's stand-in Xiaomi user, the same one each time, authorizes the app at once, so
 * the future holds a new authorization code; an app id or redirect that is missing refuses it. The
 * code is in the form of an ID token (header.claims.signature, unsigned): its claims name the user
 * (sub, name), as the account service learns them for a code.
 */
public class XiaomiOAuthorize {
    private static final long USER_ID = 100000000L + new Random().nextInt(900000000);
    private long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scopes) {
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        final boolean valid = appId > 0 && redirectUrl != null;
        String claims = "{\"sub\":\"" + USER_ID + "\",\"name\":\"Mi User\",\"jti\":\"" + UUID.randomUUID() + "\"}";
        final String code = "e30." + Base64.encodeToString(claims.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() throws OperationCanceledException, IOException,
                    XMAuthericationException {
                if (!valid) {
                    throw new XMAuthericationException("invalid app id or redirect");
                }
                return new XiaomiOAuthResults(code);
            }
        };
    }
}
