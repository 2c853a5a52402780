package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stands in for the Weibo SDK's SendMessageToWeiboRequest: one share handed to Weibo.
 */
public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
