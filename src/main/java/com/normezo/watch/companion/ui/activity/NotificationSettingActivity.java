/*
 * Settings screen for phone notifications on the watch: a master switch, a screen-on ignore switch
 * and a music controller switch, plus links to the app blacklist and wechat friend pages. Each
 * setting has a row and a switch that are both clickable; a row click flips the current state,
 * while a switch click passes the state the switch already holds. The master switch writes to
 * NotificationManager, and onResume reads availability back, so the switch and the masks over the
 * two link rows follow the manager after each return. The music setting is saved locally and also
 * sent to the watch.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.notification.AppSettingActivity;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.notification.NotificationUtil;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

public class NotificationSettingActivity extends Activity implements View.OnClickListener{

    private Switch mMusicControllerSwitch;
    private Switch mNotificationSwitch;
    private View mWeChatFriendMask;
    private View mAppBlacklistMask;
    private Switch mScreenOnIgnoreSwitch;
    private TextView mWeChatMsgStatus;

    private void initViews() {
        mWeChatMsgStatus = (TextView) findViewById(R.id.noti_wechat_msg_status);

        mNotificationSwitch = (Switch) findViewById(R.id.enable_notification);
        mWeChatFriendMask = findViewById(R.id.noti_wechat_friend_msg_mask_view);
        mAppBlacklistMask = findViewById(R.id.noti_app_blacklist_mask_view);

        mNotificationSwitch.setOnClickListener(this);
        findViewById(R.id.noti_app_blacklist_view).setOnClickListener(this);
        findViewById(R.id.noti_wechat_friend_msg_view).setOnClickListener(this);
        findViewById(R.id.notification_enable_setting).setOnClickListener(this);

        mScreenOnIgnoreSwitch = (Switch) findViewById(R.id.enable_screen_on_ignore);
        mScreenOnIgnoreSwitch.setOnClickListener(this);
        findViewById(R.id.layout_screen_on_ignore).setOnClickListener(this);
        // The screen-on switch starts from NotificationManager and the music switch from
        // UserSettings; the notification switch is set in onResume instead.
        mScreenOnIgnoreSwitch.setChecked(NotificationManager.getManager(this).isScreenONIgnore());

        mMusicControllerSwitch = (Switch) findViewById(R.id.enable_music_controller);
        mMusicControllerSwitch.setOnClickListener(this);
        findViewById(R.id.layout_music_controller).setOnClickListener(this);
        // The same key is used when reading, saving and syncing to the watch, so all three uses
        // must match; it defaults to false.
        boolean isMusicControllerEnabled = UserSettings.getBoolean(getContentResolver(), "normezo.watch.music_controller.enable", false);
        mMusicControllerSwitch.setChecked(isMusicControllerEnabled);

        // Oversea configurations hide the whole wechat block.
        if (Config.isOversea()) {
            findViewById(R.id.noti_wechat_setting_container).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the switch, the local setting and the watch in step: the value is saved under the key,
     * then sent to the watch through the companion transporter.
     */
    private void setMusicControllerEnabled(Context ctx, boolean enabled) {
        Log.d("NotificationSettingActivity", "Enable MusicController : " + enabled);
        mMusicControllerSwitch.setChecked(enabled);
        UserSettings.putBoolean(ctx.getContentResolver(), "normezo.watch.music_controller.enable", enabled);
        SyncUtil.syncUserSettingsToWatch(Transporter.get(ctx, "com.normezo.watch.companion"), "normezo.watch.music_controller.enable", enabled);
    }

    /**
     * Shared by both click paths; the masks follow the requested value until onResume re-reads
     * availability.
     */
    private void setNotificationEnabled(boolean enable) {
        mNotificationSwitch.setChecked(enable);
        onClickEnableNLS(this, enable);
        updateMaskVisibility(enable);
    }

    private void initActionbar() {
        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionbarLayout.setTitleText(getString(R.string.notification_setting));
    }

    private void setScreenOnIgnoreEnabled(boolean enable) {
        mScreenOnIgnoreSwitch.setChecked(enable);
        NotificationManager.getManager(this).setScreenOnIgnore(enable);
    }

    private void refreshNotificationState() {
        // Reads isNLSAvailable rather than the value last passed to setUserON, so on each resume
        // the switch shows what the manager reports.
        boolean isNotificationOn = NotificationManager.getManager(this).isNLSAvailable(this);
        mNotificationSwitch.setChecked(isNotificationOn);
        updateMaskVisibility(isNotificationOn);
    }

    private void updateMaskVisibility(boolean isNotificationOn) {
        mWeChatFriendMask.setVisibility(isNotificationOn ? View.GONE : View.VISIBLE);
        mAppBlacklistMask.setVisibility(isNotificationOn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Row clicks flip the switch's current state. A click on a Switch arrives after Android
        // has toggled it, so isChecked already holds the new value and is passed as is.
        switch (v.getId()) {
            case R.id.notification_enable_setting:
                boolean currentValue = mNotificationSwitch.isChecked();
                setNotificationEnabled(!currentValue);
                break;
            case R.id.enable_notification:
                setNotificationEnabled(mNotificationSwitch.isChecked());
                break;
            case R.id.noti_app_blacklist_view:
                Intent appIntent = new Intent(this, AppSettingActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses the target when it is already on top, for
                // example after a quick double tap.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(appIntent);
                break;
            case R.id.noti_wechat_friend_msg_view:
                Intent wechatIntent = new Intent(this, WechatFriendMsgSettingActivity.class);
                wechatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(wechatIntent);
                break;
            case R.id.layout_music_controller:
                setMusicControllerEnabled(this, !mMusicControllerSwitch.isChecked());
                break;
            case R.id.enable_screen_on_ignore:
                setScreenOnIgnoreEnabled(mScreenOnIgnoreSwitch.isChecked());
                break;
            case R.id.layout_screen_on_ignore:
                setScreenOnIgnoreEnabled(!mScreenOnIgnoreSwitch.isChecked());
                break;
            case R.id.enable_music_controller:
                setMusicControllerEnabled(this, mMusicControllerSwitch.isChecked());
                break;
        }
    }

    public void onClickEnableNLS(Context context, boolean enable) {
        NotificationManager notificationManager = NotificationManager.getManager(context);
        // Records the user's choice first; only enabling refreshes the listener service and, if
        // the system permission is off, opens the permission tip.
        notificationManager.setUserON(enable);

        if (enable) {
            NotificationUtil.refreshNLS(context);
            if (!notificationManager.isSystemNLSPermissionEnabled(context)) {
                InitialState.toEnableSystemNLSPermissionTip(context);
            }
        }

        // Logs the new value with +1 and the opposite value with -1 under the same event name.
        Analytics.event(context, "noti_switch_changed", Boolean.toString(enable), null, 1);
        Analytics.event(context, "noti_switch_changed", Boolean.toString(!enable), null, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        initActionbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, for example after the system permission screen, so the switch and
        // the masks show the current state.
        refreshNotificationState();
    }
}
