package com.normezo.watch.companion.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.AndroidPermissions;
import com.normezo.watch.util.Log;

/**
 * The system permissions the app works with, each with whether it is granted: reading
 * notifications, the contacts (callers' names), the location (finding the watch) and starting by
 * itself. A tap asks for the permission or opens its system setting.
 */
public class SystemPermissionActivity extends Activity implements View.OnClickListener {
    private TextView notificationState;
    private TextView contactsState;
    private TextView locationState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_permission);
        notificationState = (TextView) findViewById(R.id.permission_notification_state);
        contactsState = (TextView) findViewById(R.id.permission_contacts_state);
        locationState = (TextView) findViewById(R.id.permission_location_state);
        findViewById(R.id.permission_notification).setOnClickListener(this);
        findViewById(R.id.permission_contacts).setOnClickListener(this);
        findViewById(R.id.permission_location).setOnClickListener(this);
        findViewById(R.id.permission_auto_start).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read: the user may have changed a permission in the system settings meanwhile.
        setState(notificationState, NotificationManager.getManager(this).isSystemNLSPermissionEnabled(this));
        setState(contactsState, AndroidPermissions.checkGranted(this, Manifest.permission.READ_CONTACTS));
        setState(locationState, AndroidPermissions.checkGranted(this, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private void setState(TextView view, boolean granted) {
        view.setText(granted ? R.string.permission_granted : R.string.permission_not_granted);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_notification:
                try {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                } catch (ActivityNotFoundException e) {
                    Log.w("SystemPermission", "No notification settings", e);
                }
                break;
            case R.id.permission_contacts:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                break;
            case R.id.permission_location:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                break;
            case R.id.permission_auto_start:
                startActivity(new Intent(this, AutoStartWhiteListActivity.class));
                break;
            default:
                break;
        }
    }
}
