package com.normezo.watch.companion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.event.WidgetResortEvent;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.RxBus;

import io.reactivex.observers.TestObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Each watch model's widget order in the user settings, and the JSON the watch gets from it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchWidgetNewManagerTest {
    private static final String KEY = "normezo.watch.companion.phone.widgets";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();
    private final WatchWidgetNewManager mManager = WatchWidgetNewManager.get();

    private JSONArray toWatch(String model) throws JSONException {
        return new JSONObject(mManager.getSyncWidgetToWatchJsonStr(mContext, model)).getJSONArray("data");
    }

    @Test
    public void keepsEachModelsOrderAndBuildsTheWatchJson() throws Exception {
        SignedInCloud cloud = SignedInCloud.start();
        try {
            JSONArray defaults = toWatch("A1602");
            assertEquals(15, defaults.length());
            assertEquals("com.normezo.watch.sport.ui.view.SportLauncherView", defaults.getJSONObject(0).getString("cls"));
            assertEquals("1", defaults.getJSONObject(1).getString("srl"));

            List<WatchWidget> widgets = mManager.getWidgets(mContext, "A1602");
            WatchWidget weather = widgets.remove(0);
            widgets.add(weather);
            for (int i = 0; i < widgets.size(); i++) {
                widgets.get(i).setIndex(i);
            }
            widgets.get(0).setEnable(false);
            mManager.saveWidgets(mContext, widgets, "A1602");

            JSONArray saved = toWatch("A1602");
            assertEquals(weather.widgetClass, saved.getJSONObject(14).getString("cls"));
            assertEquals("14", saved.getJSONObject(14).getString("srl"));
            assertEquals("0", saved.getJSONObject(1).getString("enable"));
            // Everest: three fixed entries in front of its own 12 defaults, the first at srl 3
            JSONArray everest = toWatch("A1609");
            assertEquals(15, everest.length());
            assertEquals("3", everest.getJSONObject(3).getString("srl"));

            String stored = UserSettings.getString(mResolver, KEY);
            assertTrue(new JSONObject(stored).has("A1602"));
            assertFalse(new JSONObject(stored).has("A1609"));
            for (long end = System.currentTimeMillis() + 10000; !stored.equals(cloud.cloud.settingsOf(cloud.uid).get(KEY))
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(stored, cloud.cloud.settingsOf(cloud.uid).get(KEY));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void migratesTheOlderBareArrayAndResetsOneModel() throws Exception {
        UserSettings.putString(mResolver, KEY, "[{\"packageName\":\"com.normezo.watch.health\",\"widgetClass\":"
                + "\"com.normezo.watch.health.widget.HeartRateWidgetView\",\"index\":0,\"enable\":false,\"title\":\"HR\"}]");
        List<WatchWidget> widgets = mManager.getWidgets(mContext, "A1602");
        // the saved widget keeps its place and state, the other defaults follow in their order
        assertEquals(14, widgets.size());
        assertEquals(WatchDefaultWidget.HEARTRATE.getClassName(), widgets.get(0).widgetClass);
        assertFalse(widgets.get(0).enable);
        assertEquals(WatchDefaultWidget.WEATHER.getClassName(), widgets.get(1).widgetClass);
        assertTrue(new JSONObject(UserSettings.getString(mResolver, KEY)).has("A1602"));

        TestObserver<Object> events = RxBus.get().toObservable().test();
        mManager.resetDefaultWidgetSequence(mContext, "A1602");
        assertTrue(events.values().get(0) instanceof WidgetResortEvent);
        assertEquals("", new JSONObject(UserSettings.getString(mResolver, KEY)).getString("A1602"));
        assertEquals(WatchDefaultWidget.WEATHER.getClassName(), mManager.getWidgets(mContext, "A1602").get(0).widgetClass);
    }
}
