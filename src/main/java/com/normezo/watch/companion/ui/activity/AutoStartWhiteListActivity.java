package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

/**
 * Asks the user to let the app start by itself and run in the background (the phone's auto-start
 * white list), so that the watch stays in sync; opens the app's system settings for it.
 */
public class AutoStartWhiteListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start_white_list);
        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                } catch (ActivityNotFoundException e) {
                    Log.w("AutoStartWhiteList", "No app settings", e);
                }
                finish();
            }
        });
        findViewById(R.id.known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
