package com.ximalaya.ting.android.opensdk.model.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replacement for the audio content SDK's ChildMetadata (not served): a metadata below an
 * attribute, {"kind", "display_name", "attributes": [...]}.
 */
public class ChildMetadata {
    private String kind;
    @SerializedName("display_name")
    private String displayName;
    private List<ChildAttributes> attributes;

    public String getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ChildAttributes> getAttributes() {
        return attributes;
    }
}
