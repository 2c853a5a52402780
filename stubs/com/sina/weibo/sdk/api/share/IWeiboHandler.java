package com.sina.weibo.sdk.api.share;

/**
 * Stands in for the Weibo SDK's IWeiboHandler.
 */
public interface IWeiboHandler {
    /** Given Weibo's answer when it returns to the app. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
