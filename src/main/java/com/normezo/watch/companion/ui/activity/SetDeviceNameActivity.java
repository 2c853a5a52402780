/*
 * Lets the user edit the display name for one device, identified by the "device_id" intent extra,
 * and stores it in a JSON object of device ids to names kept as a single user setting. initViews
 * loads the current name into the edit box. A text watcher keeps the commit button disabled for
 * empty text and trims input past maxLength characters. The commit button writes the name back and
 * closes the screen, and because loading and saving use the same setting key, saving one id leaves
 * the other entries in place.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.ToastWithIcon;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDeviceNameActivity extends Activity {
	private EditText nicknameEdit;
	/**
	 * Counted with String.length(), so it is a limit in UTF-16 units: a character outside the
	 * basic plane counts as two.
	 */
	private final int maxLength = 30;
	private View commitButton;
	private String deviceId;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor position is read before any trimming so it can be restored after setText
			// moves it.
			int selectionStart = nicknameEdit.getSelectionStart();
			long nickNameLength = getNicknameLength();
			// Empty text disables the button and returns early; the isEnabled checks avoid calling
			// setEnabled when the state would not change.
			if (nickNameLength == 0 && commitButton.isEnabled()) {
				commitButton.setEnabled(false);
				return;
			}
			if (nickNameLength >= 0 && !commitButton.isEnabled()) {
				commitButton.setEnabled(true);
			}
			// Example: pasting until the text is 34 characters deletes positions 30 to 34, leaving
			// 30. A cursor that was at 34 is now past the end, so it moves to 30, while a cursor
			// at 10 stays at 10. setText runs this watcher again, but that pass sees 30 characters
			// and trims nothing.
			if (nickNameLength > maxLength) {
				s.delete(maxLength, (int) nickNameLength);
				nicknameEdit.setText(s);
				if (selectionStart <= s.length()) {
					nicknameEdit.setSelection(selectionStart);
				} else {
					nicknameEdit.setSelection(s.length());
				}
				ToastWithIcon.show(SetDeviceNameActivity.this, getString(R.string.userinfo_nickname_too_long),
						R.drawable.popup_warning_icon, Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Returns the length as a long; it is compared with maxLength and cast back to int for delete.
	 */
	private long getNicknameLength() {
		return nicknameEdit.getText().toString().length();
	}

	private void initViews() {
		commitButton = findViewById(R.id.image_commit);
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit_box);
		// A missing extra gives null, which loadDeviceName treats as empty, so the screen shows
		// the hint with the button disabled.
		deviceId = getIntent().getStringExtra("device_id");
		String deviceName = loadDeviceName(deviceId);
		commitButton = findViewById(R.id.image_commit);
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit_box);
		// With no stored name the button starts disabled; otherwise setText fills the box before
		// the watcher is added, so this first fill does not run the length checks.
		if (TextUtils.isEmpty(deviceName)) {
			nicknameEdit.setHint(getString(R.string.plz_input_nickname));
			commitButton.setEnabled(false);
		} else {
			nicknameEdit.setText(deviceName);
		}
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDeviceName(deviceId, nicknameEdit.getText().toString());
				finish();
			}
		});
		nicknameEdit.addTextChangedListener(textWatcher);
		// Places the cursor after any loaded name.
		nicknameEdit.setSelection(nicknameEdit.getText().length());
		ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
		actionbar.setTitleText(getString(R.string.watch_name_info));
		actionbar.setBackArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nicknameEdit, 0);
	}

	/**
	 * Returns "" for an empty id, an unset setting, text that is not valid JSON, or an id with no
	 * entry; otherwise it returns the stored name for that id.
	 */
	private String loadDeviceName(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) return "";
		String json = UserSettings.get(getContentResolver(), "normezo.watch.companion.phone.device.name");
		if (TextUtils.isEmpty(json)) return "";
		try {
			return new JSONObject(json).optString(deviceId, "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * This reads, modifies and writes the whole map so that other devices' names are kept. Any
	 * exception, including a failed parse of the stored text, leaves the stored text as it is.
	 */
	private void saveDeviceName(String deviceId, String deviceName) {
		ContentResolver resolver = getContentResolver();
		String jsonStr = UserSettings.get(resolver, "normezo.watch.companion.phone.device.name");
		// An unset setting starts from an empty object, so the first save creates the map.
		if (TextUtils.isEmpty(jsonStr)) jsonStr = "{}";
		String newJsonStr;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			jsonObj.put(deviceId, deviceName);
			newJsonStr = jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Logs the whole map of names, not only the one just changed.
		Log.d("SetDeviceNameActivity", "saveDeviceName : " + newJsonStr);
		UserSettings.put(resolver, "normezo.watch.companion.phone.device.name", newJsonStr);
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_device_name);
		DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
		initViews();
	}
}
