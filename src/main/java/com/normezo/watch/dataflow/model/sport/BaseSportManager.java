/*
 * Generic persistence base for ActiveAndroid models. A subclass supplies a log tag and its Model
 * class, and inherits single and batch saves, single deletes and a delete of the whole table.
 * Single saves log each item through itemToShortString. saveAll runs every save inside one
 * transaction and logs the batch once through itemsToShortString.
 */
package com.normezo.watch.dataflow.model.sport;

import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.normezo.watch.util.Log;

import java.util.Collection;
import java.util.List;

public abstract class BaseSportManager<T extends Model> {

    /**
     * @param item 指定条目
     * @param log  是否记录日志
     * @return 是否操作成功
     */
    private boolean saveItem(@NonNull T item, boolean log) {
        // An item that already had an id counts as saved whatever save() returns. A new item
        // counts as saved when the returned id is non-negative.
        boolean success = false;
        Long id = item.getId();
        Long savedId = item.save();
        if (id != null) {
            success = true;
        } else {
            success = savedId >= 0;
        }

        if (log) {
            Log.d(tag(), "Save : " + itemToShortString(item) + ", " + success);
        }
        return success;
    }


    public abstract String tag();

    /**
     * @return 条目对应的Model类型
     */
    public abstract Class<T> itemClassType();

    /**
     * @param item 指定条目
     * @return 条目的用于打log的简短描述
     */
    protected String itemToShortString(T item) {
        if (item == null) {
            return null;
        }
        return item.toString();
    }

    /**
     * @param items 指定条目列表
     * @return 条目列表的用于打log的简短描述
     */
    protected String itemsToShortString(Collection<T> items) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            sb.append(item.toString());
        }
        return sb.toString();
    }

    /**
     * 保存， 若条目在数据库中不存在， 会插入新条目；若已存在，则会更新。
     */
    public boolean save(@NonNull T item) {
        return saveItem(item, true);
    }

    public boolean saveAll(@NonNull List<T> items) {
        boolean success = true;
        // Per-item results are not checked. Only an exception marks the batch failed:
        // setTransactionSuccessful is then skipped, so endTransaction does not commit the work.
        ActiveAndroid.beginTransaction();
        try {
            for (T item : items) {
                saveItem(item, false);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (final Exception e) {
            success = false;
            e.printStackTrace();
            Log.e(tag(), "Save All Fail", e);
        } finally {
            ActiveAndroid.endTransaction();
        }

        Log.d(tag(), "Save Items : " + success + ", " + items.size() + ", " + itemsToShortString(items));

        return success;
    }

    public void delete(T item) {
        // The item is logged before the null check, so a null item is logged and then ignored.
        Log.d(tag(), "Delete : " + item);

        if (item == null) {
            return;
        }
        item.delete();
    }

    public boolean deleteAll() {
        // Removes every row of the subclass's table and always returns true.
        new Delete().from(itemClassType()).execute();
        Log.d(tag(), "Delete All!!");
        return true;
    }

}
