package com.ximalaya.ting.android.opensdk.model.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replacement for the audio content SDK's Attributes (not served): one value of a metadata,
 * {"attr_key", "attr_value", "display_name", "child_metadatas": [...]}; albums are filtered by
 * "attr_key:attr_value".
 */
public class Attributes {
    @SerializedName("attr_key")
    private String attrKey;
    @SerializedName("attr_value")
    private String attrValue;
    @SerializedName("child_metadatas")
    private List<ChildMetadata> childMetadatas;

    public String getAttrKey() {
        return attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public List<ChildMetadata> getChildMetadatas() {
        return childMetadatas;
    }
}
