package com.normezo.watch.companion.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.sync.throttle.bean.SyncSystemTimeTag;
import com.normezo.watch.transport.Transporter;

import java.util.TimeZone;

/**
 * Sends the phone's time and time zone to the watch when they change (TIME_SET, TIMEZONE_CHANGED,
 * from the manifest) and when the watch's channel comes up (start, with the app), as far as
 * SyncThrottler lets each through.
 */
public class SyncSystemTimeReceiver extends BroadcastReceiver {
    private static final String MODULE = "com.normezo.watch.companion";

    @Override
    public void onReceive(Context context, Intent intent) {
        sync(context, SyncThrottler.FROM_TIME_CHANGED);
    }

    public static void start(final Context context) {
        Transporter transporter = Transporter.get(context, MODULE);
        transporter.connectTransportService();
        transporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean connected) {
                if (connected) {
                    sync(context, SyncThrottler.FROM_TRANS_CHANNEL_AVAILABLE);
                }
            }
        });
    }

    private static void sync(Context context, String from) {
        SyncSystemTimeTag tag = new SyncSystemTimeTag(SyncThrottler.SYNC_SYSTEM_TIME, System.currentTimeMillis(),
                from, TimeZone.getDefault().getID());
        if (SyncThrottler.isThrough(tag)) {
            SyncUtil.syncSystemTimeToWatch(Transporter.get(context, MODULE));
            SyncThrottler.updateSyncTag(tag);
        }
    }
}
