package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's UiError (the QQ SDK is not served).
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
}
