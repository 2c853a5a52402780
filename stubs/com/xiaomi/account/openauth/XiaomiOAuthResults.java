package com.xiaomi.account.openauth;

/**
 * Stands in for the Xiaomi account OAuth SDK's XiaomiOAuthResults: the authorization code.
 */
public class XiaomiOAuthResults {
    private final String code;

    XiaomiOAuthResults(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
