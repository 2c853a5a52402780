package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.cloud.api.DevChannelAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.notification.NotificationTestActivity;
import com.normezo.watch.companion.otaphone.service.OtaModel;
import com.normezo.watch.companion.settings.devchannel.DevChannelActivity;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.ota.UpdateUtils;
import com.normezo.watch.ota.server.StandInOtaServer;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The device settings the main screens open: the watch's name, units, the watch update, WeChat friends. */
@RunWith(NewProcessTestRunner.class)
public class DeviceSettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInWatch watch = StandInWatch.get();

    @Test
    public void renamingTheWatchKeepsTheOtherWatchesNamesInTheOneSetting() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        UserSettings.put(resolver, UserSettingsKeys.KEY_DEVICE_NAME, "{\"CPU-2\":\"Old\"}");
        Intent intent = new Intent(app, SetDeviceNameActivity.class).putExtra("device_id", "CPU-1");
        SetDeviceNameActivity screen = Robolectric.buildActivity(SetDeviceNameActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.nickname_edit_box);
        View commit = screen.findViewById(R.id.image_commit);
        assertFalse(commit.isEnabled());
        name.setText("0123456789abcdefghij0123456789TOO LONG");
        assertEquals("0123456789abcdefghij0123456789", name.getText().toString());
        commit.performClick();
        assertTrue(screen.isFinishing());

        JSONObject names = new JSONObject(UserSettings.get(resolver, UserSettingsKeys.KEY_DEVICE_NAME));
        assertEquals("Old", names.getString("CPU-2"));
        screen = Robolectric.buildActivity(SetDeviceNameActivity.class, intent).setup().get();
        assertEquals("0123456789abcdefghij0123456789",
                ((EditText) screen.findViewById(R.id.nickname_edit_box)).getText().toString());
        assertTrue(screen.findViewById(R.id.image_commit).isEnabled());
    }

    @Test
    public void aNameCommittedWithoutAWatchKeepsTheStoredNames() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        UserSettings.put(resolver, UserSettingsKeys.KEY_DEVICE_NAME, "{\"CPU-2\":\"Old\"}");
        SetDeviceNameActivity screen = Robolectric.buildActivity(SetDeviceNameActivity.class,
                new Intent(app, SetDeviceNameActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.nickname_edit_box)).setText("New");
        screen.findViewById(R.id.image_commit).performClick();
        assertEquals("Old", new JSONObject(UserSettings.get(resolver, UserSettingsKeys.KEY_DEVICE_NAME)).getString("CPU-2"));
    }

    @Test
    public void eachUnitIsStoredTheDistanceMirroredIntoBoxAndTheUnitsSentToTheWatchAndCloud() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        // the main screen joins the watch link before this screen opens (BindUtil.connectCurrentDevice)
        Transporter.get(app, "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
        List<Object> events = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        SetUnitActivity screen = Robolectric.buildActivity(SetUnitActivity.class).setup().get();
        // the chosen unit tapped again posts no second history refresh
        for (int row : new int[]{R.id.unit_mi_view, R.id.unit_mi_view, R.id.unit_ft_view, R.id.unit_lbs_view}) {
            screen.findViewById(row).performClick();
        }

        UnitManager units = UnitManager.getInstance();
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(units.getDistanceUnit(), units.getHeightUnit(), units.getWeightUnit()));
        assertEquals(1, Box.getDistanceUnit());
        assertEquals(1, events.stream().filter(e -> e instanceof SportHistoryRefreshUIEvent).count());
        assertNotNull(watch.awaitReceived(DataTransportService.TRANSACTOR_UUID, d -> d instanceof TransportDataItem
                && "{\"distance\":1,\"height\":1,\"weight\":2}".equals(((TransportDataItem) d).getData().getString("UnitCN")), 5000));
        assertTrue(ServiceHost.await(() -> String.valueOf(signedIn.cloud.settingsOf(signedIn.uid)
                .get(UserSettingsKeys.KEY_USER_UNIT)).contains("\"weight\":2")));
        screen.findViewById(R.id.unit_km_view).performClick();
        assertEquals(0, Box.getDistanceUnit());
        signedIn.stop();
    }

    @Test
    public void moreSettingsOpensTheWatchsScreensAndFindsANewerRomOnTheUpdateServer() throws Exception {
        StandInOtaServer ota = StandInOtaServer.start();
        ota.putFirmware(StandInWatch.MODEL, "everest-1.4.0.zip", new byte[10]);
        UpdateUtils.putUrlInfo(app, ota.listUrl());
        DeviceManager devices = BoundDevices.fresh();
        Device bound = BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch 2");
        bound.setCpuId("CPU-1");
        bound.info().setBuildNumber("everest-1.3.5a");
        devices.save(bound);
        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class,
                new Intent().putExtra("Device", StandInWatch.ADDRESS)).setup().get();
        status.findViewById(R.id.setting_more).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();

        // a disconnected watch's settings are masked
        Activity more = Robolectric.buildActivity(DeviceMoreSettingActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.mask_view).getVisibility());
        devices.setConnected(StandInWatch.ADDRESS, true);
        more = Robolectric.buildActivity(DeviceMoreSettingActivity.class, opened).setup().get();
        assertEquals(View.GONE, more.findViewById(R.id.mask_view).getVisibility());

        more.findViewById(R.id.setting_device_name).performClick();
        Intent name = shadowOf(app).getNextStartedActivity();
        assertEquals(SetDeviceNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals("CPU-1", name.getStringExtra("device_id"));
        more.findViewById(R.id.setting_notification_test).performClick();
        assertEquals(NotificationTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(R.id.setting_dev_channel).performClick();
        assertEquals(DevChannelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // 1.4.0 on the server is newer than the watch's 1.3.5a: the update screen opens for it
        more.findViewById(R.id.setting_rom_update).performClick();
        Intent[] update = new Intent[1];
        assertTrue(ServiceHost.await(() -> (update[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(RomUpdateActivity.class.getName(), update[0].getComponent().getClassName());
        assertEquals("1.4.0", update[0].getStringExtra(RomUpdateActivity.KEY_VER));
        ota.stop();
    }

    @Test
    public void thePreviewSwitchJoinsAndQuitsTheCloudsPreviewChannelAndReopensShowingIt() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        DeviceManager devices = BoundDevices.fresh();
        Device bound = BoundDevices.bind(StandInWatch.ADDRESS, true, StandInWatch.MODEL, "Amazfit Sports Watch 2");
        bound.setSN("SN-42");
        devices.save(bound);
        Activity more = Robolectric.buildActivity(DeviceMoreSettingActivity.class,
                new Intent().putExtra("Device", StandInWatch.ADDRESS)).setup().get();
        more.findViewById(R.id.setting_dev_channel).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();

        for (boolean join : new boolean[]{true, false}) {
            // the screen shows the cloud's state once it has it, then the tap joins or quits
            Activity channel = Robolectric.buildActivity(DevChannelActivity.class, opened).setup().get();
            Switch preview = channel.findViewById(R.id.enable_dev_channel);
            assertTrue(ServiceHost.await(preview::isEnabled));
            assertEquals(!join, preview.isChecked());
            preview.performClick();
            assertTrue(ServiceHost.await(preview::isEnabled));
            assertEquals(join, preview.isChecked());
            assertEquals(join, signedIn.call(() -> DevChannelAPI.isInGroup(app)));
        }
        signedIn.stop();
    }

    @Test
    public void theUpdateScreenShowsItsVersionAndNotesAndAsksAConnectedWatchToUpdate() throws Exception {
        Device bound = new Device(StandInWatch.ADDRESS, 1L);
        bound.setActive(true);
        DeviceManager.getManager(app).save(bound, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RomUpdateActivity.to(caller, "1.3.6", "Faster sync");
        RomUpdateActivity screen = Robolectric.buildActivity(RomUpdateActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("1.3.6", ((TextView) screen.findViewById(R.id.tv_rom_update_ver)).getText().toString());
        assertEquals("Faster sync", ((TextView) screen.findViewById(R.id.tv_rom_update_info)).getText().toString());

        screen.findViewById(R.id.btn_rom_update).performClick();
        assertEquals(app.getString(R.string.unbind_disconnected), ShadowToast.getTextOfLatestToast());
        ServiceHost.startTransportService();
        assertTrue(ServiceHost.await(() -> DeviceManager.getManager(app).isBoundDeviceConnected()
                && OtaModel.getInstance(app).IsOtaLinkConnect()));
        screen.findViewById(R.id.btn_rom_update).performClick();
        assertNotNull(watch.awaitReceived(UpdateUtils.UUID_OTAFILE, "rom_upgrade_auto"::equals, 5000));
    }

    @Test
    public void theWeChatFriendsFilterIsStoredThroughTheNotificationManager() {
        NotificationManager notifications = NotificationManager.getManager(app);
        WechatFriendMsgSettingActivity screen = Robolectric.buildActivity(WechatFriendMsgSettingActivity.class).setup().get();
        View adding = screen.findViewById(R.id.add_wechat_friend_container);
        assertEquals(View.GONE, adding.getVisibility());
        screen.findViewById(R.id.enable_filter_view).performClick();
        assertTrue(notifications.isKeywordFilterON());
        assertEquals(View.VISIBLE, adding.getVisibility());

        EditText input = screen.findViewById(R.id.add_wechat_friend_et);
        for (String friend : new String[]{" Ann ", "  ", "Bob", "Cy"}) {
            input.setText(friend);
            screen.findViewById(R.id.add_wechat_friend_btn).performClick();
        }
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), notifications.getAllKeywords());
        // three friends fill the list: no field to add one more
        assertEquals(View.GONE, screen.findViewById(R.id.add_wechat_friend_view).getVisibility());

        // deleting asks first; once confirmed, it no longer asks
        ListView list = screen.findViewById(R.id.friend_list);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.delete_friend_iv).performClick();
        screen.getFragmentManager().executePendingTransactions();
        AlertDialogFragment ask = (AlertDialogFragment) screen.getFragmentManager().findFragmentByTag("");
        ask.getView().findViewById(com.normezo.watch.companion.R.id.dialog_btn_confirm).performClick();
        assertEquals(Arrays.asList("Ann", "Cy"), notifications.getAllKeywords());
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.delete_friend_iv).performClick();
        assertEquals(Arrays.asList("Cy"), notifications.getAllKeywords());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_wechat_friend_view).getVisibility());
    }
}
