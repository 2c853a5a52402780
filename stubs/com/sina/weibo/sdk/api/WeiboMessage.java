package com.sina.weibo.sdk.api;

/**
 * Stands in for the Weibo SDK's WeiboMessage: what a share posts.
 */
public class WeiboMessage {
    public ImageObject mediaObject;
}
