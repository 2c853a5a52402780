package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The common part of every account-service reply: "result" is "ok" on success, "error_code" is set
 * on failure, and error 0108 also carries the time of the conflicting change (mutime).
 */
public class Entity {
    @SerializedName("result")
    private String result;
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("mutime")
    private String mutime;
    @SerializedName("mutimelong")
    private long mutimeLong;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[result=" + result + ", errorCode=" + errorCode + "]";
    }
}
