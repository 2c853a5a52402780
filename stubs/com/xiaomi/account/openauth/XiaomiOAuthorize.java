package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

import java.io.IOException;
import java.util.UUID;

/**
 * Stands in for the Xiaomi account OAuth SDK's XiaomiOAuthorize (Xiaomi account OAuth is not
 * served): the phone's stand-in Xiaomi user authorizes the app at once, so the future holds a new
 * authorization code for the app id; an app id or redirect that is missing refuses it.
 */
public class XiaomiOAuthorize {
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
        final String code = "mi-" + appId + "-" + UUID.randomUUID();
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
