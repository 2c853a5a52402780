package com.normezo.watch.companion.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void settingsAreStoredAndReadBackAlsoByANewProviderInstance() throws Exception {
        assertTrue(UserSettings.putString(resolver, UserSettingsKeys.KEY_DEVICE_NAME, "My watch"));
        assertTrue(UserSettings.putBoolean(resolver, UserSettingsKeys.KEY_NOTIFICATION_USER_ON, true));
        assertTrue(UserSettings.putInt(resolver, UserSettingsKeys.KEY_UNLOCK_SCREEN_TYPE, 2));
        assertTrue(UserSettings.putLong(resolver, UserSettingsKeys.KEY_WIDGET_ORDER, 1500000000123L));
        assertTrue(UserSettings.putFloat(resolver, UserSettingsKeys.KEY_USER_UNIT, 2.5f));

        Robolectric.buildContentProvider(UserSettingsProvider.class).create(SettingsEntry.AUTHORITY);
        assertEquals("My watch", UserSettings.getString(resolver, UserSettingsKeys.KEY_DEVICE_NAME));
        assertTrue(UserSettings.getBoolean(resolver, UserSettingsKeys.KEY_NOTIFICATION_USER_ON));
        assertEquals(2, UserSettings.getInt(resolver, UserSettingsKeys.KEY_UNLOCK_SCREEN_TYPE));
        assertEquals(1500000000123L, UserSettings.getLong(resolver, UserSettingsKeys.KEY_WIDGET_ORDER));
        assertEquals(2.5f, UserSettings.getFloat(resolver, UserSettingsKeys.KEY_USER_UNIT), 0f);
    }

    @Test
    public void aSecondPutUpdatesTheRowAndMarksItUnsynced() {
        UserSettings.put(resolver, "normezo.watch.k", "1");
        resolver.update(SettingsEntry.CONTENT_URI, cloudSynced(), null, null);
        assertTrue(UserSettings.put(resolver, "normezo.watch.k", "2"));

        Cursor cursor = resolver.query(SettingsEntry.CONTENT_URI, new String[]{"value", "cloud_sync_state"},
                "key=?", new String[]{"normezo.watch.k"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("2", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void missingOrUnparsableValuesGiveDefaultsOrNotFound() throws Exception {
        assertNull(UserSettings.get(resolver, "normezo.watch.none"));
        assertFalse(UserSettings.getBoolean(resolver, "normezo.watch.none"));
        assertTrue(UserSettings.getBoolean(resolver, "normezo.watch.none", true));
        assertEquals(7, UserSettings.getInt(resolver, "normezo.watch.none", 7));
        UserSettings.put(resolver, "normezo.watch.text", "abc");
        for (String key : new String[]{"normezo.watch.none", "normezo.watch.text"}) {
            try {
                UserSettings.getFloat(resolver, key);
                fail(key);
            } catch (UserSettings.UserSettingNotFoundException expected) {
                assertEquals(key, expected.getMessage());
            }
        }
    }

    private static ContentValues cloudSynced() {
        ContentValues values = new ContentValues();
        values.put("cloud_sync_state", 1);
        return values;
    }
}
