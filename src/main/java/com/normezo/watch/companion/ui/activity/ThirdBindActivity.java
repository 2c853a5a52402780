package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The third-party apps the user's data can be shared with. None is connected in this build.
 */
public class ThirdBindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_bind);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.me_third));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
