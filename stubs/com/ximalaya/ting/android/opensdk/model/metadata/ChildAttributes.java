package com.ximalaya.ting.android.opensdk.model.metadata;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's ChildAttributes (not served): one value of a child
 * metadata, {"attr_key", "attr_value", "display_name"}.
 */
public class ChildAttributes {
    @SerializedName("attr_key")
    private String attrKey;
    @SerializedName("attr_value")
    private String attrValue;
    @SerializedName("display_name")
    private String displayName;

    public String getAttrKey() {
        return attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getDisplayName() {
        return displayName;
    }
}
