package com.normezo.watch.companion.userinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.cloud.api.UserInfoAPI;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import okio.BufferedSource;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingActivityTest {

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.userinfo_value)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndItsEditorsChangeIt() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        UserInfo info = UserInfoManager.get();
        info.setNickname("Ann");
        info.setGender(1);
        info.getBirthday().setYear(1990);
        info.getBirthday().setMonth(5);
        info.setHeight(170);
        info.setWeight(60.4f);
        UserInfoManager.save(info);

        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.userinfo_listview);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.userinfo_name_txt)).getText().toString());
        assertEquals("Male", row(list, 0));
        assertEquals("1990-05", row(list, 1));
        assertEquals("170 cm", row(list, 2));
        assertEquals("60 kg", row(list, 3));

        // the height row opens the height picker; its wheel starts at 170 cm, item 130
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("Height setting");
        WheelView wheel = dialog.getView().findViewById(R.id.wheel);
        assertEquals(130, wheel.getCurrentItem());
        wheel.setCurrentItem(135);
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals(175, UserInfoManager.get().getHeight());
        assertEquals("175 cm", row(list, 2));

        // the nickname opens its editor with the current name; the name it returns is shown
        activity.findViewById(R.id.userinfo_name).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NicknameSettingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Ann", editor.getStringExtra("current_nickname"));
        activity.onActivityResult(0, 1, new Intent().putExtra("new_nickname", "Bo"));
        assertEquals("Bo", ((TextView) activity.findViewById(R.id.userinfo_name_txt)).getText().toString());
        assertEquals("Bo", UserInfoManager.get().getNickname());

        // gender, birthday month and weight through their pickers
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("Gender setting");
        dialog.getView().findViewById(R.id.female_view).performClick();
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("Birthday setting");
        ((WheelView) dialog.getView().findViewById(R.id.person_info_month_picker)).setCurrentItem(8);
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("Weight setting");
        ((WheelView) dialog.getView().findViewById(R.id.picker_jin1)).setCurrentItem(62);
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("Female", row(list, 0));
        assertEquals("1990-09", row(list, 1));
        assertEquals("65 kg", row(list, 3));

        // every change reaches the cloud's profile
        assertTrue(ServiceHost.await(() -> {
            UserInfo stored = cloud.call(() -> UserInfoAPI.getUserInfo(activity).info);
            return stored != null && "Bo".equals(stored.getNickname()) && stored.getGender() == 0
                    && stored.getBirthday().getMonth() == 9 && stored.getHeight() == 175 && stored.getWeight() == 65f;
        }));
        cloud.stop();
    }

    @Test
    public void aPickedPictureIsClippedAndUploadedAsTheAvatar() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the avatar row offers the gallery; its picture goes to the clip screen
        activity.findViewById(R.id.userinfo_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("Avatar setting")).getView()
                .findViewById(R.id.choose).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult clip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClipAvatarActivity.class.getName(), clip.intent.getComponent().getClassName());

        Activity clipper = Robolectric.buildActivity(ClipAvatarActivity.class, clip.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        clipper.findViewById(R.id.finish_clipping).performClick();
        activity.onActivityResult(clip.requestCode, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());

        // the clipped file is uploaded and its address stored with the profile, here and on the cloud
        File clipped = new File(((Uri) clip.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(ServiceHost.await(() -> !TextUtils.isEmpty(UserInfoManager.get().getAvatar())));
        String avatar = UserInfoManager.get().getAvatar();
        assertEquals(avatar, cloud.call(() -> UserInfoAPI.getUserInfo(activity).info).getAvatar());
        try (BufferedSource uploaded = Okio.buffer(Okio.source(new URL(avatar).openStream()))) {
            assertArrayEquals(Files.readAllBytes(clipped.toPath()), uploaded.readByteArray());
        }
        cloud.stop();
    }
}
