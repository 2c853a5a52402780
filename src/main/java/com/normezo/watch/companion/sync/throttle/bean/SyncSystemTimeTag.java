package com.normezo.watch.companion.sync.throttle.bean;

/**
 * A system time sync asked for, with the phone's time zone id at that moment.
 */
public class SyncSystemTimeTag extends SyncTag {
    private final String timeZoneID;

    public SyncSystemTimeTag(String name, long time, String from, String timeZoneID) {
        super(name, time, from);
        this.timeZoneID = timeZoneID;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    @Override
    public String toString() {
        return super.toString() + "<" + timeZoneID + ">";
    }
}
