package com.normezo.watch.companion.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;

/**
 * Lets the user try the watch's reminders: each button has the watch show one kind of test
 * notification (ACTION, "Type"). A toast tells whether the watch got it.
 */
public class NotificationTestActivity extends Activity implements View.OnClickListener {
    static final String ACTION = "com.normezo.watch.companion.transport.NotificationTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_test);
        for (int id : new int[]{R.id.test_call, R.id.test_sedentary, R.id.test_low_power, R.id.test_medal,
                R.id.test_activity_up, R.id.test_weather}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        String type;
        String event;
        switch (v.getId()) {
            case R.id.test_call:
                type = "call";
                event = Analytics.EVENT_CALL_NOTIFICATION_TEST;
                break;
            case R.id.test_sedentary:
                type = "sedentary";
                event = Analytics.EVENT_SEDENTARY_NOTIFICATION_TEST;
                break;
            case R.id.test_low_power:
                type = "low_power";
                event = Analytics.EVENT_LOW_POWER_NOTIFICATION_TEST;
                break;
            case R.id.test_medal:
                type = "medal";
                event = Analytics.EVENT_MEDAL_NOTIFICATION_TEST;
                break;
            case R.id.test_activity_up:
                type = "activity_up";
                event = Analytics.EVENT_ACTIVITY_UP_NOTIFICATION_TEST;
                break;
            default:
                type = "weather";
                event = Analytics.EVENT_WEATHER_NOTIFICATION_TEST;
                break;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("Type", type);
        Transporter.get(this, "com.normezo.watch.companion").send(ACTION, bundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(final DataTransportResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NotificationTestActivity.this, result.getResultCode() == 0
                                ? R.string.notification_test_sent : R.string.notification_test_not_sent,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        Analytics.event(this, event);
    }
}
