package com.normezo.watch.companion.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        cloud.stop();
    }
}
