package com.ximalaya.ting.android.opensdk.model.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the audio content SDK's MetaDataList (not served): a category's metadata, in a
 * list the caller may change.
 */
public class MetaDataList {
    private final List<MetaData> metaDatas;

    public MetaDataList(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas == null ? new ArrayList<MetaData>() : new ArrayList<>(metaDatas);
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }
}
