package com.normezo.watch.companion.health;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Explains the heart-rate zones of the all-day heart rate (the shares of the maximum heart rate
 * that AnalysisUtils counts in), opened from the landscape chart's help icon.
 */
public class HeartRateZonesHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_zones_help);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.hr_zones_help_title));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
