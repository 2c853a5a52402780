package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/**
 * Stands in for the Xiaomi account OAuth SDK's XiaomiOAuthFuture: the pending result of an
 * authorization, which getResult waits for.
 */
public interface XiaomiOAuthFuture<V> {
    V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
