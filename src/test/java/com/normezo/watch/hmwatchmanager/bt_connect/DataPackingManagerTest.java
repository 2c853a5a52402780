package com.normezo.watch.hmwatchmanager.bt_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.normezo.watch.datatrans.CMyTransObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPackingManagerTest {

    @Test
    public void eachActionIsPackedWithItsAddressAndTheExtrasItKeeps() {
        Bundle extras = new Bundle();
        extras.putString("packagename", "com.normezo.watch.sport");

        CMyTransObj send = DataPackingManager.packing(DataPackingManager.ACTION_NORMEZO_DATASEND, "com.normezo.watch.sport", extras);
        assertEquals("com.normezo.watch.sport", send.mUrl);
        assertSame(extras, send.mBundle);
        assertNull(DataPackingManager.packing(DataPackingManager.ACTION_NORMEZO_DATASEND, "com.normezo.watch.sport", null));

        CMyTransObj locale = DataPackingManager.packing(DataPackingManager.ACTION_SET_LOCALE, null, extras);
        assertEquals(DataPackingManager.ACTION_SET_LOCALE, locale.mUrl);
        assertSame(extras, locale.mBundle);

        CMyTransObj status = DataPackingManager.packing(DataPackingManager.ACTION_REQUEST_STATUS, null, extras);
        assertEquals(DataPackingManager.ACTION_REQUEST_STATUS, status.mUrl);
        assertNull(status.mBundle);

        CMyTransObj unknown = DataPackingManager.packing("com.normezo.watch.unknown", null, extras);
        assertNull(unknown.mUrl);
        assertNull(unknown.mBundle);
    }
}
