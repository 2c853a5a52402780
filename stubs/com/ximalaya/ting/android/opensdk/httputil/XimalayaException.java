package com.ximalaya.ting.android.opensdk.httputil;

/**
 * Replacement for the audio content SDK's XimalayaException (not served): a failed call with the
 * SDK's error code (1002 signature, 1009 unreadable answer, 1010 no access token, 1011 HTTP) or
 * the API's error_no.
 */
public class XimalayaException extends Exception {
    private final int errorCode;

    public XimalayaException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The exception of one of the SDK's own error codes, with its message. */
    public static XimalayaException getExceptionByCode(int errorCode) {
        switch (errorCode) {
            case 1002:
                return new XimalayaException(errorCode, "exception occurs when caculate signature");
            case 1009:
                return new XimalayaException(errorCode, "parse data error");
            case 1010:
                return new XimalayaException(errorCode, "get accesstoken fail");
            default:
                return new XimalayaException(errorCode, "http error");
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
