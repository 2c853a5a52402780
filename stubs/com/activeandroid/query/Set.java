package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for ActiveAndroid's Set (library not served): the SET and WHERE parts of an Update. */
public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object... args) {
        mType = type;
        mSet = set;
        Collections.addAll(mArguments, args);
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        Collections.addAll(mArguments, args);
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + Cache.getTableInfo(mType).getTableName() + " SET " + mSet;
        Cache.getDatabase().execSQL(mWhere == null ? sql : sql + " WHERE " + mWhere, mArguments.toArray());
    }
}
