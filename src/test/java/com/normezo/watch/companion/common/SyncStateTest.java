package com.normezo.watch.companion.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncStateTest {

    @Test
    public void theStateTravelsAsSyncStateInJson() {
        Gson gson = new Gson();
        SyncState state = new SyncState();
        assertEquals("{\"syncState\":0}", gson.toJson(state));
        state.setSynced();
        assertEquals("{\"syncState\":1}", gson.toJson(state));

        SyncState read = gson.fromJson("{\"syncState\":1}", SyncState.class);
        assertTrue(read.isSynced());
        assertFalse(read.isNeedSync());
        assertEquals("<Synced, 1>", read.toString());
        assertEquals("<, 5>", gson.fromJson("{\"syncState\":5}", SyncState.class).toString());
        assertEquals("<NeedSync, 0>", gson.fromJson("{}", SyncState.class).toString());
    }
}
