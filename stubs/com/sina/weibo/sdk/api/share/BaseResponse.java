package com.sina.weibo.sdk.api.share;

/**
 * Stands in for the Weibo SDK's BaseResponse: Weibo's answer to a request.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
