package com.ximalaya.ting.android.opensdk.model.category;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the audio content SDK's CategoryList (not served): the categories of one answer,
 * in a list the caller may change.
 */
public class CategoryList {
    private final List<Category> categories;

    public CategoryList(List<Category> categories) {
        this.categories = categories == null ? new ArrayList<Category>() : new ArrayList<>(categories);
    }

    public List<Category> getCategories() {
        return categories;
    }
}
