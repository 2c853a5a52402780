package com.normezo.watch.companion.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.normezo.watch.companion.bind.BindHelper;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Reads the watch's QR code, the watch's Bluetooth address, which the user types in here (the
 * camera scanner is not part of this build). A read address becomes the binding's watch, which
 * BindHelper then binds.
 */
public class DeviceBindScanQRActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind_scan_qr);
        findViewById(R.id.qr_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = ((EditText) findViewById(R.id.qr_text)).getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                InitialState.BindingState.saveBindingDevice(address);
                InitialState.BindingState.scanQRSuccess();
                BindHelper.getHelper().bind();
                finish();
            }
        });
    }
}
