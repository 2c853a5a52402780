package com.normezo.watch.companion.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.event.UserNicknameModifiedEvent;
import com.normezo.watch.companion.settings.SettingAboutActivity;
import com.normezo.watch.companion.userinfo.UserInfoSettingActivity;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(NewProcessTestRunner.class)
public class MeFragmentTest {

    @Test
    public void theProfileTabShowsTheUserAndOpensItsScreens() {
        UserInfo info = UserInfoManager.get();
        info.setNickname("Ann");
        UserInfoManager.save(info);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment fragment = new MeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();
        TextView nickname = root.findViewById(R.id.settings_nickname);
        assertEquals("Ann", nickname.getText().toString());
        // no watch bound: the bind entry shows, the watch entry does not
        assertEquals(View.GONE, root.findViewById(R.id.setting_device).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.setting_device_bind).getVisibility());

        root.findViewById(R.id.settings_avatar).performClick();
        assertEquals(UserInfoSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.setting_about).performClick();
        assertEquals(SettingAboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a nickname saved on the profile screen reaches the tab
        RxBus.get().post(new UserNicknameModifiedEvent("Bo"));
        assertEquals("Bo", nickname.getText().toString());
    }
}
