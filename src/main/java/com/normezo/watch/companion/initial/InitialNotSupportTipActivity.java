package com.normezo.watch.companion.initial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The phone can't be used now: its battery is too low (ACTION_LOW_BATTERY) or its Android too old
 * (ACTION_OLD_VERSION), as the intent's action says.
 */
public class InitialNotSupportTipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_tip);
        boolean lowBattery = InitialState.ACTION_LOW_BATTERY.equals(getIntent().getAction());
        ((TextView) findViewById(R.id.tip_message)).setText(lowBattery ? R.string.tip_low_battery
                : R.string.tip_old_android);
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
