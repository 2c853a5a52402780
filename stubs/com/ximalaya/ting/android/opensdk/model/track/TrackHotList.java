package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's TrackHotList (not served): a page of a category's hot
 * tracks; the screens only read its page count.
 */
public class TrackHotList {
    @SerializedName("total_page")
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }
}
