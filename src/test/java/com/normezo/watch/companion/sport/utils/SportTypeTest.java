package com.normezo.watch.companion.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sport type rules that the sport records rest on: triathlon legs (1000 + base type) take their
 * base type's look, mixes start at 2001, and only outdoor running has an interval name.
 */
@RunWith(RobolectricTestRunner.class)
public class SportTypeTest {
    @Test
    public void childTypesMapToTheirBaseTypeAndMixesStartAt2001() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(SportType.BIKE, SportType.valueOf(1009));
        assertEquals(SportType.getFocusColor(SportType.SPORT_TYPE_BIKE), SportType.getFocusColor(1009));
        assertEquals(Color.BLACK, SportType.getFocusColor(SportType.SPORT_TYPE_ALL));
        assertEquals(SportType.OUTDOOR, SportType.valueOf(1000));
        assertFalse(SportType.isChildSportType(1000));
        assertFalse(SportType.isChildSportType(2000));
        assertTrue(SportType.isComplexSportType(SportType.SPORT_MIX_TYPE_TRIATHLON));
        assertFalse(SportType.isComplexSportType(1015));

        assertEquals("Interval Running", context.getString(SportType.OUTDOOR.getNameRes(1)));
        assertEquals("Outdoor Running", context.getString(SportType.OUTDOOR.getNameRes(0)));
        assertEquals("Outdoor Cycling", context.getString(SportType.BIKE.getNameRes(1)));
    }
}
