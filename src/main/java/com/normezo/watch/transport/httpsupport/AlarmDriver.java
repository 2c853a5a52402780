package com.normezo.watch.transport.httpsupport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.util.Log;

import java.util.Calendar;

/**
 * Alarms of the HTTP support parts. startAlarmDriver repeats a sync kick at a period: this
 * receiver runs GlobalDataSyncKicker with KICK_CODE_OF_ALL, so cached requests and responses go
 * out again. The same kick runs when the watch channel opens (the broadcast BltTransporter sends).
 * inject sets a one-shot broadcast of any intent at the next given time of day.
 */
public class AlarmDriver extends BroadcastReceiver {
    public static final String ACTION_DRIVE = "com.normezo.watch.httpsupport.action.ALARM_DRIVE";
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /** Each period has its own alarm; the result is what cancelAlarmDriver takes. */
    public static PendingIntent startAlarmDriver(Context context, long period) {
        Intent drive = new Intent(ACTION_DRIVE).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, (int) (period / 1000), drive, FLAGS);
        alarms(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + period, period, operation);
        return operation;
    }

    public static void cancelAlarmDriver(Context context, PendingIntent operation) {
        if (operation != null) {
            alarms(context).cancel(operation);
            operation.cancel();
        }
    }

    /**
     * Broadcasts intent at hour:minute:second, day days from today; a time already past moves on
     * by interval until it lies ahead.
     */
    public static void inject(Context context, int day, int hour, int minute, int second, long interval,
            Intent intent, int requestCode) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, day);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 0);
        long trigger = at.getTimeInMillis();
        while (trigger <= System.currentTimeMillis() && interval > 0) {
            trigger += interval;
        }
        intent.setPackage(context.getPackageName());
        alarms(context).set(AlarmManager.RTC_WAKEUP, trigger,
                PendingIntent.getBroadcast(context, requestCode, intent, FLAGS));
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WH-ALARM", "kick for " + intent.getAction());
        GlobalDataSyncKicker.getInstance().kick(context, GlobalDataSyncKicker.KICK_CODE_OF_ALL);
    }
}
