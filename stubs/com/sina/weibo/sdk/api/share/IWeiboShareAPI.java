package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for the Weibo SDK's IWeiboShareAPI: the way to Weibo.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
