/*
 * Hosts HRAllDayStatisticFragment in the container, under an action bar titled for historical
 * average heart rate whose back arrow acts like the back button.
 */
package com.normezo.watch.companion.health;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

public class HRStatisticActivity extends FragmentActivity {

    private void initViews() {
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.history_avg_heart_rate_title));
        // The back arrow goes through onBackPressed, so it behaves exactly like the system back
        // button.
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        setContentView(R.layout.activity_hr_statistic);

        // Must follow setContentView, because initViews looks up the action bar by id in that
        // layout.
        initViews();

        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        HRAllDayStatisticFragment statisticFragment = new HRAllDayStatisticFragment();
        FragmentTransaction ft = fm.beginTransaction();
        // A new statistic fragment is added only on the first onCreate; the system restores it afterwards.
        ft.add(com.normezo.watch.companion.R.id.container, statisticFragment);
        ft.commit();
    }
}
