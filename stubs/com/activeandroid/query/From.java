package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From (library not served): the table, WHERE clause, order and
 * limit of a Select or Delete, and running it. Clauses are joined in call order, each after the
 * first with AND (where, and) or OR (or); their ? take the given arguments.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final String mQueryBase;
    private final boolean mIsSelect;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    From(Class<? extends Model> type, String queryBase, boolean isSelect) {
        mType = type;
        mQueryBase = queryBase;
        mIsSelect = isSelect;
    }

    public From where(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From and(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return append(" OR ", clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public From offset(int offset) {
        mOffset = offset;
        return this;
    }

    /** Runs the query: the selected models, or (for a Delete) an empty list once the rows are gone. */
    public <T extends Model> List<T> execute() {
        if (!mIsSelect) {
            Cache.getDatabase().execSQL(mQueryBase + tableAndWhere(), mArguments.toArray());
            return Collections.emptyList();
        }
        StringBuilder sql = new StringBuilder(mQueryBase).append(tableAndWhere());
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null || mOffset != null) {
            sql.append(" LIMIT ").append(mLimit != null ? mLimit : -1);
        }
        if (mOffset != null) {
            sql.append(" OFFSET ").append(mOffset);
        }
        return Model.load(mType, Cache.getDatabase().rawQuery(sql.toString(), stringArguments()));
    }

    /** The first selected model, or null when none is. */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }

    /** The number of rows the clauses select. */
    public int count() {
        Cursor cursor = Cache.getDatabase().rawQuery("SELECT COUNT(*)" + tableAndWhere(), stringArguments());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private From append(String operator, String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(operator);
        }
        mWhere.append(clause);
        Collections.addAll(mArguments, args);
        return this;
    }

    private String tableAndWhere() {
        String table = " FROM " + Cache.getTableInfo(mType).getTableName();
        return mWhere.length() > 0 ? table + " WHERE " + mWhere : table;
    }

    /** Query arguments are bound as text (booleans as 1 or 0); SQLite converts them for numeric columns. */
    private String[] stringArguments() {
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments.get(i);
            args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : arg == null ? null : arg.toString();
        }
        return args;
    }
}
