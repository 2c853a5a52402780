package com.normezo.watch.transport.httpsupport.global;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.squareup.okhttp.Request;

/**
 * Adds what every cloud request carries: the account's parameters in the URL and the public
 * headers. Set on WearHttpCompanion; without one, requests go out as the watch wrote them.
 */
public interface PublicParamsBuilder {
    /** The URL with its placeholders filled; empty to keep the original. */
    String completeURL(Context context, String url);

    /** item is null for requests of the phone's own. */
    void fillPublicHeader(Context context, DataItem item, Request.Builder builder);

    String getUserId();
}
