package com.normezo.watch.companion.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Before binding: tells the user to have the watch show its QR code (or, with the "Restore"
 * extra, to restore the watch's data), then opens the scan.
 */
public class DeviceBindingTipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_tip);
        boolean restore = getIntent().getBooleanExtra("Restore", false);
        ((TextView) findViewById(R.id.tip_message)).setText(restore ? R.string.bind_tip_restore : R.string.bind_tip_scan);
        Button next = (Button) findViewById(R.id.tip_button);
        next.setText(R.string.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitialState.toScan(DeviceBindingTipActivity.this);
                finish();
            }
        });
    }
}
