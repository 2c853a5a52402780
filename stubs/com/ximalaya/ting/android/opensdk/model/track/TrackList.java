package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replacement for the audio content SDK's TrackList (not served): one page of an album's tracks,
 * {"album_id", "total_page", "total_count", "current_page", "tracks": [...]}.
 */
public class TrackList {
    @SerializedName("total_page")
    private int totalPage;
    private List<Track> tracks;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
