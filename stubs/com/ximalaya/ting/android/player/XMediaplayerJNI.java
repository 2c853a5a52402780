package com.ximalaya.ting.android.player;

/**
 * Replacement for the audio player SDK's XMediaplayerJNI (its native player, not served): here only
 * the player's log tag.
 */
public final class XMediaplayerJNI {
    public static final String Tag = "XMediaplayerJNI";

    private XMediaplayerJNI() {
    }
}
