package com.xiaomi.ai;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): why a turn failed; its type tells which
 * part failed (TYPE_ASR, TYPE_NLP).
 */
public class SpeechError {
    public static final int TYPE_ASR = 1;
    public static final int TYPE_NLP = 2;

    private final int errType;
    private final int errCode;
    private final String errMsg;

    public SpeechError(int errType, int errCode, String errMsg) {
        this.errType = errType;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrType() {
        return errType;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "SpeechError{type=" + errType + ", code=" + errCode + ", msg=" + errMsg + "}";
    }
}
