package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitUserInfoTipActivity;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** First-run setup from its tip to the main tabs: each step stores its value and opens the next. */
@RunWith(NewProcessTestRunner.class)
public class FirstRunSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the last step started, as the system would. */
    private Activity next(Class<? extends Activity> expected) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void theStepsStoreTheProfileInCmAndKgAndLeaveForTheMainTabs() {
        Device watch = new Device("66:55:44:33:22:11", 1L);
        watch.setActive(true);
        DeviceManager.getManager(app).save(watch, true);
        UnitManager.getInstance().setHeightUnit(1);
        UnitManager.getInstance().setWeightUnit(1);

        Robolectric.buildActivity(InitUserInfoTipActivity.class).setup().get().findViewById(R.id.tip_button).performClick();
        Activity step = next(InitUserInfoNicknameActivity.class);
        assertFalse(step.findViewById(R.id.next).isEnabled());
        ((EditText) step.findViewById(R.id.edit_text)).setText("Ann");
        step.findViewById(R.id.next).performClick();

        step = next(InitUserInfoGenderActivity.class);
        assertFalse(step.findViewById(R.id.next).isEnabled());
        step.findViewById(R.id.female).performClick();
        assertTrue(step.findViewById(R.id.female).isSelected());
        assertTrue(step.findViewById(R.id.next).isEnabled());
        step.findViewById(R.id.next).performClick();

        // the birthday starts 24 years back, in July; the height at 160 cm (5 ft 3 in) for a woman
        next(InitUserInfoBirthdayActivity.class).findViewById(R.id.next).performClick();
        next(InitUserInfoHeightActivity.class).findViewById(R.id.next).performClick();
        step = next(InitUserInfoWeightActivity.class);
        step.findViewById(R.id.finish).performClick();
        assertTrue(step.isFinishing());

        UserInfo info = UserInfoManager.get();
        assertEquals("Ann", info.getNickname());
        assertEquals(0, info.getGender());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 24, info.getBirthday().getYear());
        assertEquals(7, info.getBirthday().getMonth());
        assertEquals(160, info.getHeight());
        assertEquals(60f, info.getWeight(), 0f);
        assertTrue(info.isCloudNeedSync() && info.isWatchNeedSync());
        assertFalse(UserInfoManager.hasEmptyInfo(info));
        assertTrue(Box.getInitialled());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNicknameIsCutAt30AndTheBirthYearNowOffersTheMonthsUpToNow() {
        InitUserInfoNicknameActivity nickname = Robolectric.buildActivity(InitUserInfoNicknameActivity.class).setup().get();
        EditText edit = (EditText) nickname.findViewById(R.id.edit_text);
        edit.setText("abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals("abcdefghijklmnopqrstuvwxyz0123", edit.getText().toString());
        assertEquals(app.getString(R.string.userinfo_nickname_too_long), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.normezo.watch.companion.R.id.text)).getText().toString());
        assertTrue(nickname.findViewById(R.id.next).isEnabled());
        edit.setText("");
        assertFalse(nickname.findViewById(R.id.next).isEnabled());

        Calendar now = Calendar.getInstance();
        UserInfo.Birthday born = new UserInfo.Birthday();
        born.setYear(now.get(Calendar.YEAR));
        born.setMonth(1);
        UserInfoManager.getTempInfo().setBirthday(born);
        InitUserInfoBirthdayActivity birthday = Robolectric.buildActivity(InitUserInfoBirthdayActivity.class).setup().get();
        WheelView months = (WheelView) birthday.findViewById(R.id.month_wheel);
        assertEquals(now.get(Calendar.MONTH) + 1, months.getViewAdapter().getItemsCount());
        assertEquals(now.get(Calendar.YEAR) + "-1", birthday.getYear() + "-" + birthday.getMonth());
    }
}
