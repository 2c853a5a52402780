package com.normezo.watch.companion.intervalrun.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.usersettings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntervalTrainingInfoTest {

    @Test
    public void trainingsGoThroughTheSettingAsJsonAndOnlyCompletePlansAreValid() {
        IntervalItemInfo item = new IntervalItemInfo();
        item.setLengthType(IntervalItemInfo.TYPE_TIME);
        item.setLengthValue(300);
        item.setReminderType(IntervalItemInfo.TYPE_PACE_REMINDER);
        item.setReminderValue(new double[]{180, 330});
        IntervalGroupInfo group = new IntervalGroupInfo();
        group.setItemInfoList(new ArrayList<>(Collections.singletonList(item)));
        group.setRepeatCount(4);
        IntervalTrainingInfo training = new IntervalTrainingInfo();
        training.setTitle("Hills");
        training.setGroupList(new ArrayList<>(Collections.singletonList(group)));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        UserSettings.put(resolver, "normezo.watch.sport.intervalrun", new Gson().toJson(Collections.singletonList(training)));
        List<IntervalTrainingInfo> read = new Gson().fromJson(UserSettings.get(resolver, "normezo.watch.sport.intervalrun"),
                new TypeToken<List<IntervalTrainingInfo>>() {}.getType());
        IntervalItemInfo readItem = read.get(0).getGroupList().get(0).getItemInfoList().get(0);
        assertEquals("Hills", read.get(0).getTitle());
        assertEquals(4, read.get(0).getGroupList().get(0).getRepeatCount());
        assertArrayEquals(new double[]{180, 330}, readItem.getReminderValue(), 0);
        assertTrue(read.get(0).isValid());

        // a copy's lists are its own; an item without a length type makes the plan invalid
        IntervalTrainingInfo copy = training.copy();
        copy.getGroupList().get(0).getItemInfoList().get(0).setLengthType(IntervalItemInfo.TYPE_UNKNOWN);
        assertFalse(copy.isValid());
        assertTrue(training.isValid());
        copy.getGroupList().get(0).setItemInfoList(new ArrayList<IntervalItemInfo>());
        assertFalse(copy.isValid());
        assertFalse(new IntervalTrainingInfo().isValid());
    }
}
