package com.normezo.watch.companion.initial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * Binding needs Bluetooth and the network: tells the user which one is off, as the
 * "normezo.watch.message" extra says ("message.bluetooth.unavailable" or
 * "message.network.unavailable").
 */
public class InitialBluetoothNetworkTipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_tip);
        boolean bluetooth = "message.bluetooth.unavailable".equals(getIntent().getStringExtra("normezo.watch.message"));
        ((TextView) findViewById(R.id.tip_message)).setText(bluetooth ? R.string.tip_bluetooth_unavailable
                : R.string.tip_no_network);
        Button ok = (Button) findViewById(R.id.tip_button);
        ok.setText(com.normezo.watch.companion.R.string.btn_known);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
