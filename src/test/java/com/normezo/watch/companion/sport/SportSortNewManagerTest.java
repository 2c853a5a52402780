package com.normezo.watch.companion.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;

import com.normezo.watch.companion.ui.activity.SportItemSortActivity.SportItemData;
import com.normezo.watch.companion.usersettings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportSortNewManagerTest {
    private static List<SportItemData> items(int... indexes) {
        List<SportItemData> items = new ArrayList<>();
        for (int index : indexes) {
            items.add(new SportItemData("", index));
        }
        return items;
    }

    @Test
    public void ordersAreStoredPerModelFamilyAndSportWithHiddenItemsAndOldOrdersMovedInOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        SportSortNewManager manager = SportSortNewManager.getManager();
        UserSettings.putString(cr, "normezo.watch.companion.phone.sport.runningorder", "3,1,2");
        manager.restoreSportOrder(context, "A1602");
        UserSettings.putString(cr, "normezo.watch.companion.phone.sport.runningorder", "1,2,3");
        manager.restoreSportOrder(context, "A1602");
        assertArrayEquals(new byte[]{3, 1, 2}, manager.getSportOrder(context, "running", "A1602"));

        // a save keeps the other sports; hidden items go under "<sport>.closed"
        manager.saveItemOrder(context, "walking", items(7, 1), items(2), "A1602");
        assertArrayEquals(new byte[]{7, 1}, manager.getSportOrder(context, "walking", "A1602"));
        assertArrayEquals(new byte[]{2}, manager.getSportOrder(context, "walking.closed", "A1602"));
        assertEquals("{\"1\":\"3,1,2\",\"2\":\"7,1\",\"3\":\"\",\"4\":\"\",\"5\":\"\",\"8\":\"\"}",
                manager.toBindRestoreJson(context, "A1602"));

        // Everest keeps its own orders; one it cannot read counts as none
        assertNull(manager.getSportOrder(context, "running", "A1609"));
        UserSettings.putString(cr, "normezo.watch.companion.phone.everest.sport.order", "{\"running\":\"1,x\"}");
        assertNull(manager.getSportOrder(context, "running", "A1609"));
    }
}
