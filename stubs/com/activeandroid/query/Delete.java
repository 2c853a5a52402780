package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Delete (library not served): DELETE of the rows From selects. */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE", false);
    }
}
