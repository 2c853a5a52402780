package com.normezo.watch.companion.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.ServiceHost;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class XimaCategoryActivityTest {
    private final StandInAudioServer server = StandInAudioServer.start();

    public XimaCategoryActivityTest() throws Exception {
        CommonRequest.setBaseUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String cells(RecyclerView grid) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.append(((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText()).append("; ");
        }
        return cells.toString();
    }

    @Test
    public void showsTheCategoriesAndSavesTheirNamesById() throws Exception {
        server.putCategory(3, "有声书");
        server.putCategory(1, "英语");
        server.putCategory(2, "音乐");
        XimaCategoryActivity activity = Robolectric.buildActivity(XimaCategoryActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.categories_recycleview);
        assertTrue(ServiceHost.await(() -> grid.getAdapter() != null));

        assertEquals("有声书; 音乐; ", cells(grid));
        SharedPreferences saved = activity.getSharedPreferences("categories", Context.MODE_PRIVATE);
        assertEquals("{2=音乐, 3=有声书}", new TreeMap<>(saved.getAll()).toString());
    }

    @Test
    public void aFailedRequestLeavesTheGridEmptyAndTheNextResumeAsksAgain() throws Exception {
        CommonRequest.setBaseUrl(server.url() + "missing");
        ActivityController<XimaCategoryActivity> controller = Robolectric.buildActivity(XimaCategoryActivity.class).setup();
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.categories_recycleview);
        assertTrue(ServiceHost.await(() -> !ShadowLog.getLogsForTag("XimaCategoryActivity").isEmpty()));
        assertEquals("categories request error , reason is no such api: /missing/categories/list",
                ShadowLog.getLogsForTag("XimaCategoryActivity").get(0).msg);
        assertNull(grid.getAdapter());

        CommonRequest.setBaseUrl(server.url());
        server.putCategory(7, "相声评书");
        controller.pause().resume();
        assertTrue(ServiceHost.await(() -> grid.getAdapter() != null));
        assertEquals("相声评书; ", cells(grid));
    }
}
