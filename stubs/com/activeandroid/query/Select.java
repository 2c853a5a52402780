package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select (library not served): SELECT of the given columns, or of
 * all columns when none are given.
 */
public final class Select {
    private final String[] mColumns;

    public Select(String... columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT " + (mColumns.length == 0 ? "*" : TextUtils.join(", ", mColumns)), true);
    }
}
