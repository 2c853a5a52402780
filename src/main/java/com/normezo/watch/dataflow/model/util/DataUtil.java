package com.normezo.watch.dataflow.model.util;

import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders of stored data as the app reads them.
 */
public class DataUtil {

    /** Days in date order, oldest first. */
    public static void sort(List<? extends DataItem> items) {
        Collections.sort(items, new Comparator<DataItem>() {
            @Override
            public int compare(DataItem a, DataItem b) {
                return String.valueOf(a.getDate()).compareTo(String.valueOf(b.getDate()));
            }
        });
    }

    /** Heart rates newest first. */
    public static void sortHRItems(List<HealthHRDataItem> items) {
        Collections.sort(items, new Comparator<HealthHRDataItem>() {
            @Override
            public int compare(HealthHRDataItem a, HealthHRDataItem b) {
                return Long.compare(b.getTimestamp(), a.getTimestamp());
            }
        });
    }
}
