/*
 * Edits the user's nickname, starting from the current_nickname extra. When the commit button is
 * tapped, it returns the text under new_nickname with result code 1. A TextWatcher keeps commit
 * disabled while the box is empty, and cuts the text back to 30 characters with a warning toast
 * whenever it grows longer. The clear button empties the box, which then disables commit through
 * the watcher, and the back arrow acts like the system back key.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.ToastWithIcon;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;

public class NicknameSettingActivity extends Activity  {
    /**
     * This code is passed to setResult on commit; its value equals RESULT_FIRST_USER, not
     * RESULT_OK.
     */
    public static final int RESULT_CODE = 1;
    private EditText nicknameEdit;
    private View clearButton;
    private View commitButton;
    /**
     * The limit is counted in String.length() units, which are UTF-16 chars.
     */
    private final int maxNicknameLength = 30;

    private long getNicknameLength() {
        String nicknameString = nicknameEdit.getText().toString();
        return nicknameString.length();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int cursor = nicknameEdit.getSelectionStart();
            long nicknameLength = getNicknameLength();
            // The enabled state is only flipped when it actually needs to change.
            if (nicknameLength == 0 && commitButton.isEnabled()) {
                commitButton.setEnabled(false);
            } else if (nicknameLength > 0 && commitButton.isEnabled() == false) {
                commitButton.setEnabled(true);
            }
            if (nicknameLength > maxNicknameLength) {
                // Everything past index 30 is deleted; for example, pasting up to 35 characters
                // removes the last 5. setText then fires this watcher again with length 30, where
                // no further trimming happens.
                s.delete(maxNicknameLength, (int)nicknameLength);
                nicknameEdit.setText(s);
                // setText drops the earlier cursor position, so it is restored here, clamped to
                // the new length; for example, a cursor at 35 becomes 30.
                if (cursor <= s.length())
                    nicknameEdit.setSelection(cursor);
                else
                    nicknameEdit.setSelection(s.length());
                ToastWithIcon.show(NicknameSettingActivity.this, getString(R.string.userinfo_nickname_too_long), R.drawable.popup_warning_icon, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_setting);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        String previousNickname = getIntent().getStringExtra("current_nickname");
        commitButton = findViewById(R.id.image_commit);
        nicknameEdit = (EditText)findViewById(R.id.nickname_edit_box);
        // The text is set before the watcher is attached, so the prefilled name does not pass
        // through it.
        if(previousNickname != null) {
            nicknameEdit.setText(previousNickname);
        } else {
            nicknameEdit.setHint(getString(R.string.plz_input_nickname));
            // With no previous nickname, commit starts disabled, matching the watcher's rule for
            // an empty box.
            commitButton.setEnabled(false);
        }
        nicknameEdit.addTextChangedListener(textWatcher);
        // Places the cursor after any prefilled text.
        nicknameEdit.setSelection(nicknameEdit.getText().length());
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = nicknameEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("new_nickname", nickname);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
        ActionbarLayout actionbarLayout = (ActionbarLayout)findViewById(R.id.actionbar);
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nicknameEdit, 0);
    }
}
