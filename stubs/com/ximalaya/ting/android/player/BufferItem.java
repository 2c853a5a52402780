package com.ximalaya.ting.android.player;

/**
 * Replacement for the audio player SDK's BufferItem (Ximalaya player, not served): the bytes of one
 * downloaded piece of audio (an HLS segment) that the player reads from memory.
 */
public class BufferItem {
    private byte[] buffer = new byte[0];

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getDataSize() {
        return buffer.length;
    }
}
