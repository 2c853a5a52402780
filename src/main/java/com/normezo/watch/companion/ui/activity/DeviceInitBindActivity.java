/*
 * Guides the user from the first-run bind screen either into pairing a watch or past it to the
 * main page. Both device buttons call startBind, which hands the activity to the shared BindHelper
 * and logs an analytics event. The activity is itself a Consumer of integer state codes: it passes
 * itself to BindHelper in onResume and removes itself in onDestroy, and accept routes each code to
 * handleBindResult. The skip button releases the helper and, if initial setup is still pending,
 * marks it done before opening the main page. Location permission results for request code 1 go
 * back to BindHelper.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.bind.BindHelper;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Consumer;

public class DeviceInitBindActivity extends FragmentActivity implements Consumer<Integer> {

    private TextView yellowRiverNameView;
    private TextView everestNameView;

    /**
     * Both buttons start the same flow; the tapped view plays no part in choosing a device model.
     */
    public void onYellowRiverStartBind(View view) {
        startBind(this);
    }

    public void onEverestStartBind(View view) {
        startBind(this);
    }

    /**
     * Passes this activity to the BindHelper singleton; the analytics event is logged after start
     * returns.
     */
    private void startBind(Activity activity) {
        Log.i("Bind-Device","Start Bind!!");
        BindHelper.getHelper().start(activity);
        Analytics.event(this,"GuideStartBound");
    }

    private void exitToMainPage(Context context) {
        InitialState.toMainPage(context);
        finish();
    }

    /**
     * Only state code -6 has an effect here, opening the main page and finishing this screen;
     * every other code is ignored.
     */
    private void handleBindResult(Context context,int stateCode) {
        if (stateCode == -6) {
            exitToMainPage(context);
        }
    }

    @Override
    public void accept(@NonNull Integer integer) {
        handleBindResult(this,integer.intValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_init_to_bind_tip);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause so each visible period is one analytics session.
        Analytics.startSession(this);
        //1. Listen state change (init UI).
        BindHelper.getHelper().notifyStateChangedUI(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    /**
     * Registration from onResume is undone only here, so after onPause the activity can still
     * receive codes until it is destroyed.
     */
    @Override
    protected void onDestroy() {
        //2. Remove Listener.
        BindHelper.getHelper().removeCallbackUI(this);
        super.onDestroy();
    }

    private void initViews() {
        yellowRiverNameView = (TextView) findViewById(R.id.yellow_river_device_name);
        everestNameView = (TextView) findViewById(R.id.everest_device_name);

        // Only the first device's name depends on the oversea flag; the second always shows the
        // same string.
        if (Config.isOversea()) {
            yellowRiverNameView.setText(com.normezo.watch.companion.R.string.device_name_oversea);
            everestNameView.setText(com.normezo.watch.companion.R.string.device_name_everest_all);
        } else {
            yellowRiverNameView.setText(com.normezo.watch.companion.R.string.device_name);
            everestNameView.setText(com.normezo.watch.companion.R.string.device_name_everest_all);
        }

        findViewById(R.id.bind_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the helper first; only when setup is still pending is it marked done
                // and the main page opened, otherwise the activity just finishes.
                BindHelper.getHelper().release();
                if (InitialState.isNeedInitial()) {
                    InitialState.setInitialled(true);
                    InitialState.toMainPage(DeviceInitBindActivity.this);
                }
                Analytics.event(DeviceInitBindActivity.this,"GuideNoBound",1);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            // Request code 1 is treated as the location permission request; any other code is
            // ignored.
            case 1:
                BindHelper.onRequestLocationPermissionResult(grantResults);
                break;

            default:
        }
    }
}
