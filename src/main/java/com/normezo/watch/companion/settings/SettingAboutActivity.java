package com.normezo.watch.companion.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;

/**
 * About the app: its name and version.
 */
public class SettingAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.me_about));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.me_version, version));
    }
}
