package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's Track (not served): one track as the audio content API
 * lists it, {"id", "kind": "track", "track_title", "duration" (seconds), "play_size_64" (bytes of
 * its 64 kbps file)}.
 */
public class Track {
    private long id;
    private String kind;
    @SerializedName("track_title")
    private String trackTitle;
    private int duration;
    @SerializedName("play_size_64")
    private long playSize64;

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlaySize64() {
        return playSize64;
    }

    @Override
    public String toString() {
        return "Track [id=" + id + ", kind=" + kind + ", trackTitle=" + trackTitle + ", duration=" + duration + "]";
    }
}
