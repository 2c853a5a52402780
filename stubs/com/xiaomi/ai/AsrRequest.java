package com.xiaomi.ai;

import java.io.FileDescriptor;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): where the engine takes the audio of a turn
 * from.
 */
public class AsrRequest {
    /** How the audio comes in: read from a file descriptor until it ends. */
    public enum DataInputMode {
        DATA_INPUT_MODE_FD
    }

    FileDescriptor audio;
    DataInputMode mode;

    public void setRedirectionAudio(FileDescriptor audio) {
        this.audio = audio;
    }

    public void setDataInputMode(DataInputMode mode) {
        this.mode = mode;
    }
}
