/*
 * Stores DataItem records in one SQLite table through a lazily created singleton helper, and
 * rebuilds them column by column when read. Writes go through saveItems. It updates the row whose
 * identifier matches and inserts a new row when none does. Reads filter rows by a query mode that
 * separates rows whose flags carry FLAG_SERIAL_MODE from the rest. Bulk deletes and state changes
 * select rows by the owner and state columns. Public entry points lock on the instance, so cursor
 * reads and transactions from different threads run one at a time.
 */
package com.normezo.watch.transport.httpsupport.cacher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 持久化保存接收到的数据
 */
public class DataCacher extends SQLiteOpenHelper {
    /**
     * Query modes checked in isItemVisible: 2 keeps only rows whose flags include
     * FLAG_SERIAL_MODE, 1 keeps only rows without it, and 0 or any other value keeps every row.
     */
    public static final int QUERY_MODE_ONLY_SERIAL_ITEM = 2;
    public static final int QUERY_MODE_ONLY_CONCURRENT_ITEM = 1;
    public static final int QUERY_MODE_ALL_ITEM = 0;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built helper; cleanUp
     * sets it back to null so the next getInstance builds a new one over the same file.
     */
    private static volatile DataCacher instance = null;
    /**
     * Matches the setVersion(3) in onCreate and the end of the upgrade chain, which adds extra
     * going from 1 to 2 and code going from 2 to 3.
     */
    private final static int DB_VERSION = 3;

    /**
     * Runs from the constructor and clears FLAG_CACHE_PROCESS_IN_MEMORY on stored rows. queryAll()
     * uses the concurrent-only mode, so rows with the serial flag are left as they were. saveItems
     * also skips items flagged FLAG_DATA_SYNC_FLOW.
     */
    private void resetCachedItems() {
        final List<DataItem> dataItems = queryAll();
        // queryAll returns null rather than an empty list when nothing is visible, so both cases
        // end here.
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }

        for (DataItem item : dataItems) {
            item.clearFlags(DataItem.FLAG_CACHE_PROCESS_IN_MEMORY);
        }
        saveItems(dataItems);
    }

    /**
     * Adds the flags to the in-memory item, then rewrites only the flags column of rows with the
     * same identifier. If no row matches, nothing is inserted and the item's new flags exist only
     * in memory.
     */
    public void addFlagsToItemSync(DataItem item, int flags) {
        if (item == null) {
            return;
        }
        final SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        item.addFlags(flags);
        // An error from the update is printed inside setIntColumn and not rethrown, so the caller
        // cannot tell whether the row changed.
        setIntColumn(db, item, "flags", item.getFlags());
    }

    private void setIntColumn(SQLiteDatabase db, DataItem item, String columnName, int value) {
        // Only the identifier is bound as an argument; the column name and value are formatted
        // into the text. For flags 5 this gives "update dataitems set flags = 5 where identifier =
        // ?".
        String sql = String.format(Locale.US, "update %s set %s = %d where %s = ?",
                TABLE_NAME, columnName, value, COLUMNS[0]);
        try {
            db.execSQL(sql, new Object[]{String.valueOf(item.getIdentifier())});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * COLUMNS is referenced by index everywhere: 0 identifier, 1 action, 2 owner, 3 url, 4 method,
     * 5 flags, 6 state, 7 data, 8 extra, 9 code. Reordering it changes what every query and write
     * touches.
     */
    private final static String TABLE_NAME = "dataitems";
    private final static String[] COLUMNS = {"identifier", "action",
            "owner", "url", "method", "flags", "state", "data", "extra",
            "code"};

    private DataCacher(Context context) {
        // The database file is named springchannel.db. resetCachedItems opens the database here,
        // so onCreate or onUpgrade run during construction, before any caller uses the instance.
        super(context, "springchannel.db", null, DB_VERSION);
        resetCachedItems();
    }

    /**
     * Only drops the reference; close() is not called on the helper.
     */
    public static void cleanUp() {
        instance = null;
    }

    /**
     * Only the context passed on the call that builds the instance is used; contexts passed later
     * are ignored.
     */
    public static DataCacher getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCacher.class) {
                if (instance == null) {
                    instance = new DataCacher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Upgrades one version per call, then recurses until newVersion is reached. From 1 to 3: case
     * 1 adds extra and stores 2; since 2 < 3 it recurses, case 2 adds code and stores 3, and then
     * it stops. A failed ALTER is printed and the version still advances. Unknown versions just
     * advance.
     */
    void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                try {
                    db.execSQL("ALTER TABLE "
                            + TABLE_NAME
                            + " ADD COLUMN extra TEXT;");
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
            case 2:
                try {
                    db.execSQL("ALTER TABLE "
                            + TABLE_NAME
                            + " ADD COLUMN code INTEGER DEFAULT 0;");
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
        }

        oldVersion++;
        // Storing the version after each step keeps the recorded version in step with the columns
        // added so far.
        db.setVersion(oldVersion);

        if (oldVersion < newVersion) {
            upgradeDatabase(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DDL lists code before state, which differs from the COLUMNS order. Reads look
        // columns up by name with getColumnIndex, so the physical order does not matter. targetWho
        // is an integer primary key that is outside COLUMNS and is never read or written here.
        if (!tableExists(db, TABLE_NAME)) {
            final String createTable = "CREATE TABLE "
                    + TABLE_NAME
                    + "(targetWho INTEGER PRIMARY KEY,"
                    + COLUMNS[0] + " text," + COLUMNS[1] + " text,"
                    + COLUMNS[2] + " text," + COLUMNS[3] + " text,"
                    + COLUMNS[4] + " text," + COLUMNS[5] + " integer,"
                    + COLUMNS[9] + " integer," + COLUMNS[6] + " integer,"
                    + COLUMNS[7] + " text,"
                    + COLUMNS[8] + " text"
                    + ")";
            db.execSQL(createTable);
            db.setVersion(3);
        }
    }

    /**
     * Uses the concurrent-only mode, so a row carrying the serial flag gives null here.
     */
    public DataItem query(String who) {
        synchronized (this) {
            return query(who, QUERY_MODE_ONLY_CONCURRENT_ITEM);
        }
    }

    /**
     * Looks up rows by identifier and uses only the first one returned. It returns null when no
     * row matches, when the mode hides that row, or when reading a column throws. Exceptions from
     * opening the database or from rawQuery are outside the try and reach the caller.
     */
    public DataItem query(String who, int mode) {
        synchronized (this) {
            DataItem item = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String query = String.format(Locale.US,
                    "select * from %s where %s=?",
                    TABLE_NAME, COLUMNS[0]);
            db = getReadableDatabase();
            // String.valueOf turns a null who into the text "null", which is then bound as the
            // identifier.
            cursor = db.rawQuery(query, new String[]{String.valueOf(who)});
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                final int flags = cursor.getInt(cursor
                        .getColumnIndex(COLUMNS[5]));
                final String identifier = cursor.getString(cursor
                        .getColumnIndex(COLUMNS[0]));
                // The mode is checked on flags and identifier alone, so hidden rows never cost a
                // full DataItem build.
                if (!isItemVisible(mode, flags, identifier)) {
                    return null;
                }

                item = new DataItem();
                item.setIdentifier(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[0])));
                item.setAction(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[1])));
                item.setOwner(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[2])));
                item.setUrl(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[3])));
                item.setMethod(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[4])));
                item.setFlags(cursor.getInt(cursor
                        .getColumnIndex(COLUMNS[5])));
                item.setState(cursor.getInt(cursor
                        .getColumnIndex(COLUMNS[6])));
                item.setData(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[7])));
                item.setExtraData(cursor.getString(cursor
                        .getColumnIndex(COLUMNS[8])));
                item.setCode(cursor.getInt(
                        cursor.getColumnIndex(COLUMNS[9])));
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            } finally {
                // The cursor is closed on every path after rawQuery, including the early null
                // returns inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return item;
        }
    }

    /**
     * Removes every row with this identifier and returns true when at least one was removed.
     */
    public boolean delete(String who) {
        synchronized (this) {
            boolean result;
            SQLiteDatabase db = getWritableDatabase();
            String where = COLUMNS[0] + "= ?";
            int count = db.delete(TABLE_NAME, where, new String[]{String.valueOf(who)});
            result = count > 0;
            return result;
        }
    }

    public void deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            // The always-true clause "1" removes every row.
            String where = "1";
            db.delete(TABLE_NAME, where, null);
        }
    }

    /**
     * Deletes an owner's rows whose state is in the given list, inside one transaction, and
     * returns the count. It returns 0 without opening the database for a null or empty list. Owner
     * "a" with states 3 and 5 gives the clause "owner= ? and state IN ( '3' , '5' )".
     */
    public int deleteByOwnerWithState(String owner, int... states) {
        synchronized (this) {
            if (states == null || states.length == 0) {
                return 0;
            }
            final SQLiteDatabase db = getWritableDatabase();
            final int deleted;
            try {
                db.beginTransaction();
                final StringBuilder where = new StringBuilder();
                where.append(COLUMNS[2]).append("= ?");
                where.append(" and ").append(COLUMNS[6]).append(" IN (");
                for (int i = 0; i < states.length; i++) {
                    where.append(" '").append(states[i]).append("' ");
                    if (i != states.length - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                Log.i("wifi_trans", where.toString());
                // Only the owner is bound; the states are already written into the clause as
                // quoted numbers.
                deleted = db.delete(TABLE_NAME, where.toString(), new String[]{String.valueOf(owner)});
                // If delete throws, the transaction is never marked successful, and endTransaction
                // in the finally block rolls it back.
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
            return deleted;
        }
    }

    public boolean deleteByState(int state) {
        synchronized (this) {
            boolean result;
            SQLiteDatabase db = getWritableDatabase();
            // The state is embedded as quoted text; state 4 gives "state= '4'".
            String where = COLUMNS[6] + "= '" + state + "'";
            int count = db.delete(TABLE_NAME, where, null);
            result = count > 0;
            return result;
        }
    }

    /**
     * Uses the concurrent-only mode, so serial-flagged rows in this state are left out.
     */
    public List<DataItem> query(int state) {
        synchronized (this) {
            return query(state, QUERY_MODE_ONLY_CONCURRENT_ITEM);
        }
    }

    /**
     * A rejection is always recorded through SolidLogger and also sent to Log only when
     * GlobalDefine.DEBUG_SERIAL_MODE is set.
     */
    private boolean isItemVisible(int mode, int flags, String identifier) {
        boolean isSerialItem = ((flags & DataItem.FLAG_SERIAL_MODE) != 0);
        if (mode == QUERY_MODE_ONLY_SERIAL_ITEM && !isSerialItem) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "Ignore concurrent item ==>" + identifier);
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "Ignore concurrent item ==>" + identifier);
            return false;
        }

        if (mode == QUERY_MODE_ONLY_CONCURRENT_ITEM && isSerialItem) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "Ignore serial item ==>" + identifier);
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "Ignore serial item ==>" + identifier);
            return false;
        }
        return true;
    }

    /**
     * Returns the visible rows in one state. The list is created lazily, so no visible rows gives
     * null, not an empty list. A row that fails to read is logged and skipped. An error outside
     * the per-row block discards the whole result as null.
     */
    public List<DataItem> query(int state, int mode) {
        synchronized (this) {
            List<DataItem> items = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            DataItem item;
            String query = String.format(Locale.US,
                    "select * from %s where %s=%d",
                    TABLE_NAME, COLUMNS[6], state);

            db = getReadableDatabase();
            cursor = db.rawQuery(query, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // 单条记录出错时跳过该条，继续读取
                            try {
                                final int flags = cursor.getInt(cursor
                                        .getColumnIndex(COLUMNS[5]));
                                final String identifier = cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[0]));
                                if (!isItemVisible(mode, flags, identifier)) {
                                    // continue inside do-while jumps to the moveToNext()
                                    // condition, so the cursor still advances past a hidden row.
                                    continue;
                                }

                                item = new DataItem();
                                item.setIdentifier(identifier);
                                item.setAction(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[1])));
                                item.setOwner(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[2])));
                                item.setUrl(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[3])));
                                item.setMethod(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[4])));
                                item.setFlags(flags);
                                item.setState(cursor.getInt(cursor
                                        .getColumnIndex(COLUMNS[6])));
                                item.setData(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[7])));
                                item.setExtraData(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[8])));
                                item.setCode(cursor.getInt(
                                        cursor.getColumnIndex(COLUMNS[9])));

                                if (items == null) {
                                    items = new ArrayList<DataItem>();
                                }
                                items.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SolidLogger.getInstance().with("WH-SERIAL_MODE", "Illegal state CURSOR！");
                            }
                        } while (cursor.moveToNext());
                    }
                } else {
                    // A null cursor gives null, the same result as no visible rows.
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return items;
        }
    }

    /**
     * Uses the concurrent-only mode; resetCachedItems relies on this call.
     */
    public List<DataItem> queryAll() {
        synchronized (this) {
            return queryAll(QUERY_MODE_ONLY_CONCURRENT_ITEM);
        }
    }

    /**
     * Same per-row read, skip and null rules as query(state, mode), without a state filter.
     */
    public List<DataItem> queryAll(int mode) {
        synchronized (this) {
            List<DataItem> items = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            DataItem item;
            String query = String.format(Locale.US, "select * from %s",
                    TABLE_NAME);
            db = getReadableDatabase();
            cursor = db.rawQuery(query, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // 单条记录出错时跳过该条，继续读取
                            try {
                                final int flags = cursor.getInt(cursor
                                        .getColumnIndex(COLUMNS[5]));
                                final String identifier = cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[0]));
                                if (!isItemVisible(mode, flags, identifier)) {
                                    continue;
                                }
                                item = new DataItem();
                                item.setIdentifier(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[0])));
                                item.setAction(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[1])));
                                item.setOwner(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[2])));
                                item.setUrl(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[3])));
                                item.setMethod(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[4])));
                                item.setFlags(cursor.getInt(cursor
                                        .getColumnIndex(COLUMNS[5])));
                                item.setState(cursor.getInt(cursor
                                        .getColumnIndex(COLUMNS[6])));
                                item.setData(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[7])));
                                item.setExtraData(cursor.getString(cursor
                                        .getColumnIndex(COLUMNS[8])));
                                item.setCode(cursor.getInt(
                                        cursor.getColumnIndex(COLUMNS[9])));

                                if (items == null) {
                                    items = new ArrayList<DataItem>();
                                }
                                items.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SolidLogger.getInstance().with("WH-SERIAL_MODE", "Illegal state CURSOR 2！");
                            }
                        } while (cursor.moveToNext());
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return items;
        }
    }

    /**
     * Reads rows whose owner is the fixed value "_holy_board" and keeps those whose extra entry
     * "target" equals target. No query mode is applied. Returned items carry only identifier,
     * owner, data and extra. Unlike the other list queries, it returns an empty list when nothing
     * matches and null only when the outer block throws.
     */
    public List<DataItem> queryAllHolyBaby(String target) {
        synchronized (this) {
            List<DataItem> items = null;
            Cursor cursor = null;
            DataItem item;
            String query = String.format(Locale.US,
                    "select * from %s where %s='%s'",
                    TABLE_NAME, COLUMNS[2], "_holy_board");
            cursor = getReadableDatabase().rawQuery(query, null);
            try {
                items = new ArrayList<DataItem>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // 单条记录出错时跳过该条，继续读取
                        try {
                            final String identifier = cursor.getString(cursor
                                    .getColumnIndex(COLUMNS[0]));
                            // extra is parsed first because the target test needs it. The other
                            // fields are filled only for rows that pass.
                            item = new DataItem();
                            item.setExtraData(cursor.getString(cursor
                                    .getColumnIndex(COLUMNS[8])));
                            // TextUtils.equals treats two nulls as equal and otherwise compares
                            // with equals.
                            if (!TextUtils.equals(item.getExtraValByKey("target"), target)) {
                                Log.i("WH-SERIAL_MODE", "忽略 : " + item.getExtraValByKey("target")
                                        + " FOR: " + target);
                                continue;
                            }
                            item.setIdentifier(identifier);
                            item.setOwner(cursor.getString(cursor
                                    .getColumnIndex(COLUMNS[2])));
                            item.setData(cursor.getString(cursor
                                    .getColumnIndex(COLUMNS[7])));
                            items.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SolidLogger.getInstance().with("WH-SERIAL_MODE", "Illegal state CURSOR！");
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return items;
        }
    }

    /**
     * Moves an owner's rows from stateFrom to stateTo in one transaction and returns how many
     * changed. Both values are bound as strings.
     */
    public int updateByOwnerToState(String owner, int stateFrom, int stateTo) {
        synchronized (this) {
            final ContentValues values = new ContentValues();
            values.put(COLUMNS[6], stateTo);
            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                Log.i("wifi_trans", "update STATE for " + owner + " , to : " + stateTo);
                final int updated;
                final String whereClause = COLUMNS[2] + " = ? and " + COLUMNS[6] + " = ?";
                updated = db.update(TABLE_NAME, values, whereClause,
                        new String[]{owner, String.valueOf(stateFrom)});
                db.setTransactionSuccessful();
                // The return runs before the finally block, so endTransaction commits because the
                // transaction was already marked successful.
                return updated;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same state move as updateByOwnerToState, across every owner.
     */
    public int uploadToState(int stateFrom, int stateTo) {
        synchronized (this) {
            final ContentValues values = new ContentValues();
            values.put(COLUMNS[6], stateTo);

            final SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                Log.i("wifi_trans", "uploadToState:update STATE for " + stateFrom + " , to : " + stateTo);
                final int updated = db.update(TABLE_NAME, values, COLUMNS[6] + " = ?",
                        new String[]{String.valueOf(stateFrom)});
                db.setTransactionSuccessful();
                return updated;
            } finally {
                db.endTransaction();
            }
        }
    }

    private boolean tableExists(SQLiteDatabase db, String table) {
        synchronized (this) {
            // The table name is concatenated into the SQL; the only caller passes TABLE_NAME.
            final String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table + "'";

            final Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Upserts each item by identifier in one transaction. The result reflects only the last item
     * written. Example: first item updated, second inserted, result true. An empty list, or one
     * with only FLAG_DATA_SYNC_FLOW items, returns false.
     */
    private boolean saveItems(List<DataItem> dataItems) {
        synchronized (this) {
            boolean result = false;
            ContentValues values = null;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (DataItem dataItem : dataItems) {
                    if (dataItem.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
                        // 带此标记的数据不写入数据库
                        continue;
                    }
                    values = new ContentValues();
                    values.put(COLUMNS[0], dataItem.getIdentifier());
                    values.put(COLUMNS[1], dataItem.getAction());
                    values.put(COLUMNS[2], dataItem.getOwner());
                    values.put(COLUMNS[3], dataItem.getUrl());
                    values.put(COLUMNS[4], dataItem.getMethod());
                    values.put(COLUMNS[5], dataItem.getFlags());
                    values.put(COLUMNS[6], dataItem.getState());
                    values.put(COLUMNS[7], dataItem.getData());
                    values.put(COLUMNS[8], dataItem.getExtraData()
                            .toString());
                    values.put(COLUMNS[9], dataItem.getCode());

                    // Every row sharing the identifier is updated. An insert happens only when
                    // none matched.
                    int updated = db.update(TABLE_NAME, values,
                            COLUMNS[0] + "=?",
                            new String[]{String.valueOf(dataItem.getIdentifier())});
                    if (updated > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (!result) {
                        // insertOrThrow throws instead of returning -1. The exception skips
                        // setTransactionSuccessful, so every write in this batch is rolled back
                        // and the exception reaches the caller.
                        long success = db.insertOrThrow(TABLE_NAME, null, values);
                        result = (success >= 0);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return result;
        }
    }

    /**
     * Items flagged FLAG_DATA_SYNC_FLOW or FLAG_DATA_SYNC_REALTIME are reported as saved (true)
     * without touching the database. Any other item goes through saveItems as a one-element list.
     */
    public boolean save(DataItem dataItem) {
        synchronized (this) {
            if (dataItem.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
                // 带此标记的数据不写入数据库
                return true;
            }
            if (dataItem.hasFlag(DataItem.FLAG_DATA_SYNC_REALTIME)) {
                return true;
            }
            return saveItems(Arrays.asList(dataItem));
        }
    }
}
