/*
 * Shows the sport settings menu for one watch, with entries for sport ordering and interval
 * training. onCreate first picks the device: the mac in the "Device" extra if given, otherwise the
 * current device, otherwise the first known device. initViews then reads that device to decide
 * what to show and what to pass on. If no device is found, onCreate returns after setting the
 * layout, so neither entry gets a click listener.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.intervalrun.ui.IntervalTrainingActivity;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.SettingItemView;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

public class SportSettingActivity extends Activity {
    private static final String TAG = "SportSettingActivity";

    private SettingItemView sportSortView;
    private SettingItemView intervalTrainingView;

    private Device device;

    private void initViews(){
        sportSortView = (SettingItemView) findViewById(R.id.sport_sort);
        intervalTrainingView = (SettingItemView) findViewById(R.id.interval_training);

        // The interval training entry stays visible only when the device's ROM supports it.
        if (!DeviceUtil.isRomSupportIntervalRun(device)) {
            intervalTrainingView.setVisibility(View.GONE);
        }

        sportSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model and the hide support flag are read when the entry is clicked and
                // passed to the sort screen.
                String deviceModel = device.info().getNormezoModel();
                SportSortV2Activity.to(SportSettingActivity.this, deviceModel, DeviceUtil.isRomSupportHideSportItem(device));
            }
        });

        intervalTrainingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SportSettingActivity.this, IntervalTrainingActivity.class);
                // SINGLE_TOP reuses the activity if it is already on top instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(getString(R.string.sport));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_setting);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        Intent intent = getIntent();
        String mac = intent.getStringExtra("Device");
        DeviceManager manager = DeviceManager.getManager(this);
        // A given mac is looked up directly, with no fallback if it is not found.
        if (!TextUtils.isEmpty(mac)) {
            device = manager.find(mac);
        } else {
            device = manager.getCurrentDevice();
            // Without a mac, falls back to the first known device when none is current.
            if (device == null && manager.getAllCount() > 0) {
                device = (Device) manager.getAll().get(0);
            }
        }
        if (device == null) {
            Log.w(TAG, "No Device for : " + mac + ", Abort!!");
            return;
        }

        initViews();
    }
}
