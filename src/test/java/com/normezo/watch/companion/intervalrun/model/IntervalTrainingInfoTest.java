package com.normezo.watch.companion.intervalrun.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class IntervalTrainingInfoTest {

    @Test
    public void onlyCompletePlansAreValid() {
        IntervalItemInfo item = new IntervalItemInfo();
        item.setLengthType(IntervalItemInfo.TYPE_TIME);
        item.setLengthValue(300);
        IntervalGroupInfo group = new IntervalGroupInfo();
        group.setItemInfoList(new ArrayList<>(Collections.singletonList(item)));
        group.setRepeatCount(4);
        IntervalTrainingInfo training = new IntervalTrainingInfo();
        training.setTitle("Hills");
        training.setGroupList(new ArrayList<>(Collections.singletonList(group)));
        assertTrue(training.isValid());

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
