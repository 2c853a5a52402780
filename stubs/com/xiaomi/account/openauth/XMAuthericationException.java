package com.xiaomi.account.openauth;

/**
 * Stands in for the Xiaomi account OAuth SDK's XMAuthericationException: a refused authorization.
 */
public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
