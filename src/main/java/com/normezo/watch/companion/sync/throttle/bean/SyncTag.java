package com.normezo.watch.companion.sync.throttle.bean;

import com.normezo.watch.companion.util.TimeUtil;

/**
 * One sync asked for: the sync's name (a SyncThrottler name), when (milliseconds) and what asked
 * for it (the source, e.g. SyncThrottler.FROM_TIME_CHANGED).
 */
public class SyncTag {
    private final String name;
    private final long time;
    private final String from;

    public SyncTag(String name, long time, String from) {
        this.name = name;
        this.time = time;
        this.from = from;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "SyncTag<" + name + ", " + TimeUtil.formatDateTime(time) + ", " + from + ">";
    }
}
