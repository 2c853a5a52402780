package com.normezo.passport;

/**
 * The error handed to callbacks: a client code (C0xxxxx), a code of the ID server (e.g. 0105,
 * 0108) or an HTTP status of the user service, with a message where one is known. Error 0108 also
 * carries the time of the conflicting change. The user service's 400 body ({"code":n}) is read
 * into code. A successful step reports result "ok" instead.
 */
public class ErrorCode {
    private String errorCode;
    private String errorMsg;
    private String result;
    private String mutime;
    private long mutimeLong;
    private int code;

    public ErrorCode() {
    }

    public ErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static ErrorCode builder(String errorCode) {
        return new ErrorCode(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMutime() {
        return mutime;
    }

    public void setMutime(String mutime) {
        this.mutime = mutime;
    }

    public long getMutimeLong() {
        return mutimeLong;
    }

    public void setMutimeLong(long mutimeLong) {
        this.mutimeLong = mutimeLong;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorCode[errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", result=" + result + "]";
    }
}
