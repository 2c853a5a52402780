package com.normezo.watch.transport.httpsupport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.transport.DataBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataItemTest {

    @Test
    public void dataIsKeptGzippedAndEveryFieldSurvivesJsonAndBundle() {
        DataItem item = new DataItem("https://cloud/steps", "upload", "com.normezo.watch.health", null, "{\"steps\":42}");
        item.addFlags(DataItem.FLAG_SERIAL_MODE);
        item.setCode(200);
        item.addHeader("Content-Type", "application/json");
        item.addExtraPair("target", "com.normezo.watch.health#upload|sleep");
        assertTrue(item.getData().startsWith(DataItem.PREFIX_COMPRESS));
        assertEquals("{\"steps\":42}", DataUtils.drillUnzipData(item));
        assertEquals("{\"steps\":42}", new String(item.decompress(item.getData())));
        assertEquals(DataItem.HTTP_METHOD_GET, item.getMethod());
        assertTrue(item.isCacheEnabled());

        DataItem fromJson = DataItem.from(item.toString());
        DataBundle bundle = DataUtils.createDataItemToDataBundle(item);
        DataItem fromBundle = DataUtils.createDataBundleToDataItem(bundle);
        for (DataItem copy : new DataItem[]{fromJson, fromBundle}) {
            assertEquals(item.getIdentifier(), copy.getIdentifier());
            assertEquals(item.getData(), copy.getData());
            assertEquals(item.getFlags(), copy.getFlags());
            assertEquals(DataItem.STATE_NEW, copy.getState());
            assertEquals(200, copy.getCode());
            assertEquals("application/json", copy.getHeaderValByKey("Content-Type"));
            assertEquals("com.normezo.watch.health", copy.trackWho());
        }

        DataItem bare = DataItem.from("{\"I\":\"a_1\"}");
        assertNull(bare.getExtraValByKey("target"));
        assertEquals(DataItem.STATE_PROCESSED_BY_CLOUD, bare.getState());
        item.clearFlags(DataItem.FLAG_CACHE);
        assertFalse(item.isCacheEnabled());
        assertTrue(DataUtils.generateId().matches("[0-9a-f]{8}_\\d{10}"));
    }
}
