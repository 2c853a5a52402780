package com.ximalaya.ting.android.opensdk.model.album;

/**
 * Replacement for the audio content SDK's Announcer (not served): who reads an album,
 * {"id": 7, "nickname": "..."}.
 */
public class Announcer {
    long id;
    String nickname;

    public String getNickname() {
        return nickname;
    }
}
