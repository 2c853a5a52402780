package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

/**
 * Replacement for the audio content SDK's SearchTrackList (not served): one page of the tracks a
 * keyword finds, {"total_page", "total_count", "current_page", "tracks": [...]}.
 */
public class SearchTrackList {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
