package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Update (library not served): UPDATE of a model's table. */
public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
