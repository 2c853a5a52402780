/*
 * Runs the screen where the user types the password for a Wi-Fi network and sends it, with the
 * network's SSID, to the connected watch through OtaTransportCmd. onCreate registers
 * WifiBroadReceiver for the SSID, result and cancel broadcasts, and setupFromIntent fills the
 * views from the launching intent, again on onNewIntent. Broadcast results are turned into
 * numbered messages for AuthHandler, which shows toasts and dialogs or closes the screen. The
 * SSID, the transport and the handler are static, so they are shared by every instance. Whenever
 * the transport has been cleared, each user fetches it again before use.
 */
package com.normezo.watch.companion.otaphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

public class InputPasswordActivity extends Activity {
	private static final String TAG = "InputPasswordActivity";
	public static final String BROADCAST_SSID = "com.huai.watch.otaphone.broadcastssid";
	public static final String BROADCAST_RESULT = "com.huai.watch.otaphone.broadcastresult";
	public static final String CANCEL_WIFI_ACTION = "com.huai.watch.otaphone.cancelwifi";
	private EditText passwordInput;
	private View submitButton;
	private TextView ssidView;
	/**
	 * Static and replaced by every setupFromIntent call, so the submit listener and the
	 * password-error dialog always use the most recently delivered SSID.
	 */
	private static String ssid;
	private Context context;
	/**
	 * Set to null in onDestroy, so every listener checks for null and fetches the instance again
	 * before calling it.
	 */
	private static OtaTransportCmd transportCmd;
	/**
	 * Static because the receiver posts to it; it is created before the receiver is registered so
	 * that onReceive never finds it null.
	 */
	private static Handler handler;
	private WifiBroadReceiver wifiReceiver;
	/**
	 * Runs after every edit to keep the submit button's enabled state in step with the password
	 * field.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			long length = getPasswordLength();
			// An empty field disables the button, but only when it is currently enabled, which
			// avoids redundant setEnabled calls.
			if (length == 0 && submitButton.isEnabled()) {
				submitButton.setEnabled(false);
			} else if (length >= 0 && !submitButton.isEnabled()) {
				submitButton.setEnabled(true);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_password);
		DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
		context = this;
		handler = new AuthHandler();
		wifiReceiver = new WifiBroadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_SSID);
		intentFilter.addAction(BROADCAST_RESULT);
		intentFilter.addAction(CANCEL_WIFI_ACTION);
		// Paired with the unregisterReceiver call in onDestroy; the filter covers the SSID, result
		// and cancel actions.
		registerReceiver(wifiReceiver, intentFilter);
		transportCmd = OtaTransportCmd.getInstance(context);
		((CompanionApplication)getApplication()).setPasswordActivity(this);
		setupFromIntent(getIntent());
	}

	/**
	 * Called from both onCreate and onNewIntent, so it rebinds the listeners and reads the SSID
	 * again from whichever intent is current.
	 */
	private void setupFromIntent(Intent intent) {
		ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.wifi_pwd_actionbar);
		actionbar.setTitleText(getResources().getString(R.string.input_wifi_pwd_title));
		actionbar.setBackArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (transportCmd == null) {
					transportCmd = OtaTransportCmd.getInstance(context);
				}
				// When the watch is linked it is told that password entry was cancelled; otherwise
				// message 4 shows the watch-disconnected dialog.
				if (transportCmd.isConnected()) {
					transportCmd.cmdCancelPasswordInput();
				} else {
					handler.obtainMessage(4).sendToTarget();
				}
			}
		});
		submitButton = findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, " input password submitted");
				String passwordString = passwordInput.getText().toString();
				if (transportCmd == null) {
					transportCmd = OtaTransportCmd.getInstance(context);
				}
				if (transportCmd.isConnected()) {
					// The screen closes only after a successful send; when the watch is
					// disconnected it stays open and shows the disconnect dialog instead.
					transportCmd.cmdSendPassword(ssid, passwordString);
					finish();
				} else {
					handler.obtainMessage(4).sendToTarget();
				}
			}
		});
		// Starts disabled, so a password must be typed before submitting.
		submitButton.setEnabled(false);
		ssidView = (TextView) findViewById(R.id.textview_ssid);
		// If the extra is absent, ssid is null and string concatenation shows the text "null" in
		// the label.
		ssid = intent.getStringExtra("intent_ssid");
		Log.e(TAG, " Activity ssid = " + ssid);
		ssidView.setText(getResources().getString(R.string.link) + " " + ssid);
		passwordInput = (EditText) findViewById(R.id.edit_text_password);
		passwordInput.addTextChangedListener(passwordWatcher);
	}

	private long getPasswordLength() {
		return passwordInput.getText().toString().length();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiReceiver);
		transportCmd = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press notifies the watch; the super call then performs
		// the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (transportCmd == null) {
				transportCmd = OtaTransportCmd.getInstance(context);
			}
			if (transportCmd.isConnected()) {
				transportCmd.cmdCancelPasswordInput();
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Recreates the shared handler and transport if either is missing before rebuilding the
		// views from the new intent.
		if (handler == null) {
			handler = new AuthHandler();
		}
		if (transportCmd == null) {
			transportCmd = OtaTransportCmd.getInstance(context);
		}
		setupFromIntent(intent);
	}

	/**
	 * Message codes: 0 closes the screen, 1 shows the authenticating toast, 2 shows the connected
	 * toast and closes, 3 shows the password-error dialog, and 4 shows the watch-disconnected
	 * dialog.
	 */
	class AuthHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, " WifiAuthHandler handle = " + msg.what);
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				Toast.makeText(InputPasswordActivity.this,getString(R.string.auth_password),Toast.LENGTH_SHORT).show();
	            break;
			case 2:
				Toast.makeText(InputPasswordActivity.this,getString(R.string.wifi_connected),Toast.LENGTH_SHORT).show();
	            finish();
	            break;
			case 3:
				final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
				// The error text is formatted with the static ssid, so it names the network last
				// set by setupFromIntent.
				dialog.setMessage(String.format(getResources().getString(R.string.password_error),ssid));
				dialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Log.d(TAG, "dissmiss current activity");
					}
				});
				// Because the dialog cannot be cancelled, only the neutral button dismisses it.
				dialog.setCancelable(false);
				dialog.show(getFragmentManager(), "PopUpDialog");
				break;
			case 4:
				final AlertDialogFragment dialogDisconnect = AlertDialogFragment.newInstance(1);
				dialogDisconnect.setMessage(getResources().getString(R.string.watch_disconnect));
				dialogDisconnect.setNeutral(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogDisconnect.dismiss();
					}
				});
				dialogDisconnect.setCancelable(false);
				// A failure while showing the dialog is logged instead of being thrown out of
				// handleMessage.
				try{
					dialogDisconnect.show(getFragmentManager(), "PopUpDialog");
				}catch (Exception e) {
					Log.e(TAG, "ShowDisconnectDialog Error!!", e);
				}
				break;
			default:
			}
		}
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

	public class WifiBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cancel action closes the screen without reading any extras.
			if (intent.getAction().equals(CANCEL_WIFI_ACTION)) {
				finish();
			} else {
				// A missing result defaults to 0, which closes the screen. Result 1 maps to
				// message 3, the password-error dialog, and the screen stays open; result 2 maps
				// to message 2, the connected toast, and the screen closes.
				int result = intent.getIntExtra("intent_result", 0);
				Log.d(TAG, " onReceive result = " + result);
				switch (result) {
				case 1:
					handler.obtainMessage(3).sendToTarget();
					break;
				case 2:
					handler.obtainMessage(2).sendToTarget();
					break;
				default:
					handler.obtainMessage(0).sendToTarget();
					break;
				}
			}
		}
	}

}
