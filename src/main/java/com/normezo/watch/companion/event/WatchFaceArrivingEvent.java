package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when watch face news arrives: cmd "set" when a face was chosen, "reply" when
 * the watch's list of faces was stored.
 */
public class WatchFaceArrivingEvent {
    private final String cmd;

    public WatchFaceArrivingEvent(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }
}
