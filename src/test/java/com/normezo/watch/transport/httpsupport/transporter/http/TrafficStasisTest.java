package com.normezo.watch.transport.httpsupport.transporter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(NewProcessTestRunner.class)
public class TrafficStasisTest {

    @Test
    public void bytesAreCountedPerChannelAndClearedByTheDailyAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrafficStasis stasis = TrafficStasis.getInstance(app);
        stasis.appendChannelUpload("com.normezo.watch.health", new byte[100], null, new byte[20]);
        stasis.appendChannelDownload("com.normezo.watch.health", new byte[30]);
        stasis.appendChannelUpload("com.normezo.watch.sport", new byte[7]);
        final SharedPreferences counts = app.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
        assertTrue(ServiceHost.await(() -> counts.getLong("com.normezo.watch.health", 0) == 150
                && counts.getLong("com.normezo.watch.sport", 0) == 7));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm clear = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (TrafficStasis.CLEAR_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                clear = alarm;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(clear.getTriggerAtMs());
        assertEquals(23 * 3600 + 59 * 60 + 59, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60
                + at.get(Calendar.SECOND));
        clear.operation.send();
        assertTrue(ServiceHost.await(() -> counts.getAll().isEmpty()));
    }
}
