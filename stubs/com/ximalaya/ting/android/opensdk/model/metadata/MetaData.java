package com.ximalaya.ting.android.opensdk.model.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replacement for the audio content SDK's MetaData (not served): one way of sorting a category's
 * albums, {"kind": "metadata", "display_name", "attributes": [...]}.
 */
public class MetaData {
    private String kind;
    @SerializedName("display_name")
    private String displayName;
    private List<Attributes> attributes;

    public String getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Attributes> getAttributes() {
        return attributes;
    }
}
