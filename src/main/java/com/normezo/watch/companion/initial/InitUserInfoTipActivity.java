package com.normezo.watch.companion.initial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * First-run setup's profile step: tells the user the watch needs their profile, then opens its
 * first editor (the nickname; the editors are named, as they come with the setup screens).
 */
public class InitUserInfoTipActivity extends FragmentActivity {
    static final String FIRST_EDITOR = "com.normezo.watch.companion.ui.activity.InitUserInfoNicknameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_tip);
        ((TextView) findViewById(R.id.tip_message)).setText(R.string.init_userinfo_tip);
        Button next = (Button) findViewById(R.id.tip_button);
        next.setText(R.string.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(InitUserInfoTipActivity.this, FIRST_EDITOR));
                finish();
            }
        });
    }
}
