package com.ximalaya.ting.android.opensdk.model.category;

import com.google.gson.annotations.SerializedName;

/**
 * Replacement for the audio content SDK's Category (not served): one content category as the
 * audio content API lists it, {"id": 3, "kind": "category", "category_name": "..."}.
 */
public class Category {
    private long id;
    private String kind;
    @SerializedName("category_name")
    private String categoryName;

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String toString() {
        return "Category [id=" + id + ", kind=" + kind + ", categoryName=" + categoryName + "]";
    }
}
