/*
 * Shows a watch firmware update screen whose version and description text arrive as intent extras,
 * and lets the user ask the connected watch to start the upgrade. A caller starts it through to(),
 * onCreate inflates the layout and initViews copies the two extras into their text views.
 * onRomUpdateClick checks the current device and then the OTA link before sending a command string
 * to the watch.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.otaphone.service.OtaModel;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

public class RomUpdateActivity extends Activity {
	/**
	 * Extra keys shared by to() and initViews; renaming a key on only one side leaves the matching
	 * text view empty.
	 */
	public final static  String KEY_INFO = "info";
	public final static String KEY_VER = "ver";

	private TextView versionText;
	private TextView infoText;

	private void initViews(){
		ActionbarLayout actionbar = (ActionbarLayout)findViewById(R.id.actionbar);
		actionbar.setTitleText(getString(R.string.watch_rom_upgrade));
		actionbar.setBackArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		versionText = (TextView)findViewById(R.id.tv_rom_update_ver);
		infoText = (TextView)findViewById(R.id.tv_rom_update_info);
		// getStringExtra returns null when the extra is absent, for example when the activity is
		// started without to(); the view then shows no text.
		versionText.setText(getIntent().getStringExtra(KEY_VER));
		infoText.setText((getIntent().getStringExtra(KEY_INFO)));
	}

	/**
	 * Puts the version name and description under KEY_VER and KEY_INFO and starts this activity
	 * from the given context.
	 */
	public static void to(Context context, String versionName, String info) {
		Intent intent = new Intent(context,RomUpdateActivity.class);
		intent.putExtra(KEY_VER,versionName);
		intent.putExtra(KEY_INFO,info);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_rom_update);
		DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
		initViews();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The request is sent only when there is a current device, it reports connected, and the OTA
	 * link is up. A missing or disconnected device shows a toast, while a down OTA link is only
	 * written to the log.
	 */
	public void onRomUpdateClick(View view) {
		final Device device = DeviceManager.getManager(this).getCurrentDevice();
		if (device != null && device.isConnected()) {
			// The OTA model is fetched with the application context rather than with this
			// activity.
			OtaModel model = OtaModel.getInstance(this.getApplicationContext());
			if (!model.IsOtaLinkConnect()) {
				Log.d("RomUpdateActivity", "ota channel disconnected");
			} else {
				Log.d("RomUpdateActivity", "send rom upgrade auto cmd");
				// This literal string is the command the watch receives over the OTA link checked
				// just above.
				model.sendCmd2watch("rom_upgrade_auto");
			}
		} else {
			Toast.makeText(this, R.string.unbind_disconnected,
					Toast.LENGTH_SHORT).show();
		}
	}

}
