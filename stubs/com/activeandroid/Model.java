package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's Model (library not served): a row of the table its subclass names
 * with Table, its fields the Column-annotated ones. The row id is null until the row is stored.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet (the table's UNIQUE groups decide what a repeated one
     * does: REPLACE the old row, or ABORT, which gives -1), otherwise updates the row of this id.
     *
     * @return the row id, or -1 when the insert failed
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.getDatabase();
        if (mId == null) {
            long id = db.insert(info.getTableName(), null, info.toValues(this));
            if (id >= 0) {
                mId = id;
                Cache.addEntity(this);
            }
            return id;
        }
        db.update(info.getTableName(), info.toValues(this), TableInfo.ID + "=?", new String[]{mId.toString()});
        return mId;
    }

    public final void delete() {
        Cache.getDatabase().delete(Cache.getTableInfo(getClass()).getTableName(), TableInfo.ID + "=?",
                new String[]{String.valueOf(mId)});
        Cache.removeEntity(this);
    }

    @Override
    public String toString() {
        return Cache.getTableInfo(getClass()).getTableName() + "@" + mId;
    }

    /**
     * The models of the cursor's rows, each filled with the columns the cursor holds. A row that
     * can't be read (one too large for a cursor window) ends the list there.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
        TableInfo info = Cache.getTableInfo(type);
        List<T> models = new ArrayList<>();
        try {
            int idIndex = cursor.getColumnIndex(TableInfo.ID);
            while (cursor.moveToNext()) {
                Long id = idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
                Model model = id == null ? null : Cache.getEntity(type, id);
                if (model == null) {
                    model = newModel(type);
                    model.mId = id;
                }
                info.load(model, cursor);
                if (id != null) {
                    Cache.addEntity(model);
                }
                models.add((T) model);
            }
        } catch (SQLiteException e) {
            Log.e("ActiveAndroid", "Failed to read " + info.getTableName(), e);
        } finally {
            cursor.close();
        }
        return models;
    }

    private static Model newModel(Class<? extends Model> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
