package com.normezo.watch.companion.settings.devchannel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.Transporter;

/**
 * Joins or leaves the watch ROM's preview (developer) channel: the choice is a user setting that
 * the watch gets too, and the watch's updates then come from that channel.
 */
public class DevChannelActivity extends Activity {
    static final String KEY_DEV_CHANNEL = "normezo.watch.ota.devchannel";

    private Switch channelSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_channel);
        channelSwitch = (Switch) findViewById(R.id.enable_dev_channel);
        channelSwitch.setChecked(UserSettings.getBoolean(getContentResolver(), KEY_DEV_CHANNEL, false));
        channelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean join = channelSwitch.isChecked();
                UserSettings.putBoolean(getContentResolver(), KEY_DEV_CHANNEL, join);
                SyncUtil.syncUserSettingsToWatch(Transporter.get(DevChannelActivity.this, "com.normezo.watch.companion"),
                        KEY_DEV_CHANNEL, join);
            }
        });
    }
}
