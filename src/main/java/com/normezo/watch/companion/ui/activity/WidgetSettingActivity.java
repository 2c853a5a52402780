package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.normezo.watch.companion.app.WidgetFragment;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The watch's widgets: which show and in what order (app.WidgetFragment, for the model in the
 * "deviceModel" extra, else the main device's).
 */
public class WidgetSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            String model = getIntent().getStringExtra("deviceModel");
            Device device = DeviceManager.getManager(this).getCurrentDevice();
            if (model == null && device != null) {
                model = DeviceUtil.getNormezoModel(device);
            }
            args.putString("deviceModel", model);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, Fragment.instantiate(this, WidgetFragment.class.getName(), args))
                    .commit();
        }
    }
}
