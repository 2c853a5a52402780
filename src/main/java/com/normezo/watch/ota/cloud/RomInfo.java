package com.normezo.watch.ota.cloud;

import java.io.Serializable;

/**
 * A ROM update for the watch: its firmware version and the size of its file in bytes (as text).
 * OtaModel sends it to the watch over the OTA channel.
 */
public class RomInfo implements Serializable {
    private final String firmwareVersion;
    private final String fileSize;

    public RomInfo(String firmwareVersion, String fileSize) {
        this.firmwareVersion = firmwareVersion;
        this.fileSize = fileSize;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFileSize() {
        return fileSize;
    }
}
