package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's DataErrorCategory (not served): the error the audio
 * content API answers with, {"error_no": 604, "error_code": "...", "error_desc": "..."}.
 */
public class DataErrorCategory {
    @SerializedName("error_no")
    private int errorNo;
    @SerializedName("error_desc")
    private String errorDesc;

    public int getErrorNo() {
        return errorNo;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
