package com.normezo.watch.companion.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The watch shows the phone's notifications only with notification access: tells the user so and
 * opens the system's notification access settings.
 */
public class NotificationPermissionTipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_tip);
        ((TextView) findViewById(R.id.tip_message)).setText(R.string.tip_notification_permission);
        Button open = (Button) findViewById(R.id.tip_button);
        open.setText(R.string.btn_open_settings);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitialState.toEnableSystemNLSPermission(NotificationPermissionTipActivity.this);
                finish();
            }
        });
    }
}
