/*
 * Collects a nickname of at most 30 characters and saves it before moving to the gender step.
 * onCreate prefills the field from UserInfoManager and then attaches nicknameWatcher, which keeps
 * the next button enabled only while the field is non-empty and trims longer input. Clicking next
 * reaches onClick, which stores the text in UserInfoManager and opens InitUserInfoGenderActivity.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.ui.view.ToastWithIcon;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

public class InitUserInfoNicknameActivity extends Activity implements View.OnClickListener {
    private EditText nicknameEdit;
    private View nextButton;

    private TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Read before any trimming, because setText below resets the cursor and this position
            // is restored afterwards.
            int currentSelection = nicknameEdit.getSelectionStart();
            long nicknameLength = getNicknameLength();
            // An empty field disables next and returns early, skipping the length check.
            if (nicknameLength == 0 && nextButton.isEnabled()) {
                nextButton.setEnabled(false);
                return;
            }
            if (nicknameLength >= 0 && !nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }
            // Text beyond 30 characters is deleted, so 34 characters lose the last 4. setText runs
            // this watcher again with 30 characters, which passes without further trimming. The
            // old cursor position is then restored, clamped to the new length, and a warning toast
            // is shown.
            if (nicknameLength > 30) {
                editable.delete(30, (int)nicknameLength);
                nicknameEdit.setText(editable);
                if (currentSelection <= editable.length()) {
                    nicknameEdit.setSelection(currentSelection);
                } else {
                    nicknameEdit.setSelection(editable.length());
                }
                ToastWithIcon.show(InitUserInfoNicknameActivity.this, getString(R.string.userinfo_nickname_too_long), R.drawable.popup_warning_icon, Toast.LENGTH_SHORT);
            }
        }
    };

    private long getNicknameLength() {
        return nicknameEdit.getText().toString().length();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // Only the account info receives the nickname; the temporary info is not updated here.
            UserInfoManager.get().setNickname(nicknameEdit.getText().toString());
            Intent nextIntent = new Intent(InitUserInfoNicknameActivity.this, InitUserInfoGenderActivity.class);
            startActivity(nextIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_userinfo_nickname);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        findViewById(com.normezo.watch.companion.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nicknameEdit = (EditText) findViewById(R.id.edit_text);
        nextButton = findViewById(R.id.next);

        final String oldNickname = UserInfoManager.get().getNickname();
        // With no saved nickname the field starts empty, so next is disabled here, since the
        // watcher only reacts to later edits.
        if (oldNickname != null) {
            nicknameEdit.setText(oldNickname);
        } else {
            nicknameEdit.setHint(getString(R.string.plz_input_nickname));
            nextButton.setEnabled(false);
        }

        // Added after the prefill, so the initial setText does not run the watcher.
        nicknameEdit.addTextChangedListener(nicknameWatcher);

        nextButton.setOnClickListener(this);
        // Places the cursor after any prefilled text.
        nicknameEdit.setSelection(nicknameEdit.getText().length());

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(nicknameEdit, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }
}
