package com.normezo.watch.companion.sync.throttle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normezo.watch.companion.sync.throttle.bean.SyncSystemTimeTag;
import com.normezo.watch.companion.sync.throttle.bean.SyncTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SyncThrottlerTest {
    private static final String TIME = SyncThrottler.SYNC_SYSTEM_TIME;

    private static SyncTag tag(long time, String from, String zone) {
        return new SyncSystemTimeTag(TIME, time, from, zone);
    }

    @Test
    public void systemTimeSyncsAreLimitedByIntervalCountPerDateAndSourceAndZoneChange() {
        // SyncThrottler.init ran at the app's start: the counts are kept from there on
        SyncThrottler.clearSavedStates();
        Calendar noon = Calendar.getInstance();
        noon.set(2030, Calendar.MARCH, 4, 12, 0, 0);
        long t = noon.getTimeInMillis();
        String from = SyncThrottler.FROM_TIME_CHANGED;

        assertTrue(SyncThrottler.isThrough(tag(t, from, "Asia/Shanghai")));
        SyncThrottler.updateSyncTag(tag(t, from, "Asia/Shanghai"));
        // 10 s is not more than the interval; a new time zone passes at once
        assertFalse(SyncThrottler.isThrough(tag(t + 10000, from, "Asia/Shanghai")));
        assertTrue(SyncThrottler.isThrough(tag(t + 10000, from, "Europe/Berlin")));
        assertTrue(SyncThrottler.isThrough(tag(t + 10001, from, "Asia/Shanghai")));

        for (int i = 1; i < 20; i++) {
            SyncThrottler.updateSyncTag(tag(t + i * 20000L, from, "Asia/Shanghai"));
        }
        // 20 syncs on the date from this source: no more that day, but another source and the
        // next day pass
        assertFalse(SyncThrottler.isThrough(tag(t + 3600000, from, "Asia/Shanghai")));
        assertTrue(SyncThrottler.isThrough(tag(t + 3600000, SyncThrottler.FROM_TRANS_CHANNEL_AVAILABLE, "Asia/Shanghai")));
        assertTrue(SyncThrottler.isThrough(tag(t + 86400000, from, "Asia/Shanghai")));
        try {
            SyncThrottler.isThrough("SyncWeather", t, from);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
