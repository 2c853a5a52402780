/*
 * Picks a gender with two buttons and stores it as 0 for female, 1 for male, or -1 when unset. On
 * next, it saves the choice to UserInfoManager and its temporary copy, then opens the birthday
 * step. The activity handles all three clicks through one switch on the view id.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

public class InitUserInfoGenderActivity extends Activity implements View.OnClickListener {

    private View maleButton;
    private View femaleButton;
    private View nextButton;

    /**
     * -1 means no choice yet; onCreate overwrites it with the stored temporary value.
     */
    private int gender = -1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two buttons act as a pair: selecting one deselects the other, records its code
            // and enables next.
            case R.id.female: {
                maleButton.setSelected(false);
                femaleButton.setSelected(true);
                gender = 0;
                if (!nextButton.isEnabled()) {
                    nextButton.setEnabled(true);
                }
                break;
            }
            case R.id.male: {
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                gender = 1;
                if (!nextButton.isEnabled()) {
                    nextButton.setEnabled(true);
                }
                break;
            }
            case R.id.next: {
                // Next is enabled only after a 0 or 1 is chosen or restored, so this branch is
                // reached with one of those values.
                UserInfoManager.get().setGender(gender);
                UserInfoManager.getTempInfo().setGender(gender);
                Intent intent = new Intent(this, InitUserInfoBirthdayActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_userinfo_gender);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        findViewById(com.normezo.watch.companion.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        maleButton = findViewById(R.id.male);
        femaleButton = findViewById(R.id.female);
        nextButton = findViewById(R.id.next);
        gender = UserInfoManager.getTempInfo().getGender();
        // A stored choice is shown as selected. Otherwise next starts disabled until the user
        // picks one.
        if (gender == 0) {
            femaleButton.setSelected(true);
        } else if (gender == 1){
            maleButton.setSelected(true);
        } else {
            nextButton.setEnabled(false);
        }
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }
}
