package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.manager.UnitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoPickersTest {

    @Test
    public void thePickersShowTheStoredValueInTheUsersUnitAndReadItBackInCmAndKg() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        Application app = RuntimeEnvironment.getApplication();
        WheelView feet = new WheelView(app);
        WheelView inches = new WheelView(app);
        WheelView weight = new WheelView(app);

        // metric: one wheel from 40 cm; kg from 3 kg; out of range starts at the defaults
        UnitManager.getInstance().setHeightUnit(0);
        UnitManager.getInstance().setWeightUnit(1);
        InitUserInfoHeightActivity.initHeightPicker(app, feet, 182, new int[]{0, 0, 0, 0});
        assertEquals(182, InitUserInfoHeightActivity.getHeight(feet, null));
        InitUserInfoWeightActivity.initWeightPicker(app, weight, 0, new int[]{0, 0, 0, 0});
        assertEquals(60f, InitUserInfoWeightActivity.getWeightKg(weight), 0f);

        // imperial: 170 cm is 5 ft 7 in and reads back as 170; 60 kg shows as 132 lb
        UnitManager.getInstance().setHeightUnit(1);
        UnitManager.getInstance().setWeightUnit(2);
        InitUserInfoHeightActivity.initHeightPickerImperial(app, feet, inches, 170, new int[]{0, 0, 0, 0});
        assertArrayEquals(new int[]{4, 7}, new int[]{feet.getCurrentItem(), inches.getCurrentItem()});
        assertEquals(170, InitUserInfoHeightActivity.getHeight(feet, inches));
        InitUserInfoWeightActivity.initWeightPicker(app, weight, 60f, new int[]{0, 0, 0, 0});
        assertEquals(132 - 7, weight.getCurrentItem());
        assertEquals(59.87f, InitUserInfoWeightActivity.getWeightKg(weight), 0.01f);

        // jin: 60 kg is 120 jin
        UnitManager.getInstance().setWeightUnit(0);
        InitUserInfoWeightActivity.initWeightPicker(app, weight, 60f, new int[]{0, 0, 0, 0});
        assertEquals(60f, InitUserInfoWeightActivity.getWeightKg(weight), 0f);
        cloud.stop();
    }
}
