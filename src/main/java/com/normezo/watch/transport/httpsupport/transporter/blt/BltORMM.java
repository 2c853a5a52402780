/*
 * Records BLE transfer state for DataItems as rows keyed by identifier in the orm table of the
 * SQLite file orm.db. mark writes or refreshes an item's row with a stamp, markLook reports
 * whether a row exists, and markDown and release delete it. Items flagged FLAG_DATA_SYNC_FLOW
 * bypass the table in the three mark methods. One shared instance comes from getInstance, and
 * every write passes through save.
 */
package com.normezo.watch.transport.httpsupport.transporter.blt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录ble传输情况
 */

public class BltORMM extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "orm";
    private static volatile BltORMM instance;

    private BltORMM(Context context) {
        super(context, "orm.db", null, 1);
    }

    public static class ORM {
        public static int STATE_OUT;
        public String identity;
        public Long stamp;
        public int state;
    }

    /**
     * Checks sqlite_master for a table of that name and closes the cursor on both paths; its only
     * caller passes TABLE_NAME.
     */
    private boolean hasTable(SQLiteDatabase db, String tableName) {
        synchronized (this) {
            StringBuilder builder = new StringBuilder();
            builder.append("select DISTINCT tbl_name from sqlite_master where tbl_name = '");
            builder.append(tableName);
            builder.append("'");
            Cursor cursor = db.rawQuery(builder.toString(), null);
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

    private boolean hasRecord(ORM orm) {
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "identifier = ?", new String[]{orm.identity}, null, null, null);
        if (cursor == null) {
            return ret;
        }
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    private boolean deleteRecord(ORM orm) {
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db.delete(TABLE_NAME, "identifier = ?", new String[]{orm.identity}) > 0) {
            ret = true;
        }
        return ret;
    }

    public static BltORMM getInstance(Context context) {
        synchronized (BltORMM.class) {
            if (instance == null) {
                synchronized (DataCacher.class) {
                    if (instance == null) {
                        instance = new BltORMM(context);
                    }
                }
            }
            return instance;
        }
    }

    public boolean mark(DataItem item) {
        if (item.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
            return false;
        }
        ORM orm = new ORM();
        orm.identity = item.getIdentifier();
        // elapsedRealtime counts milliseconds since boot, so stamps compare only within one boot.
        orm.stamp = Long.valueOf(SystemClock.elapsedRealtime());
        orm.state = ORM.STATE_OUT;
        return saveSingle(orm);
    }

    public boolean markDown(DataItem item) {
        if (item.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
            return false;
        }
        ORM orm = new ORM();
        orm.identity = item.getIdentifier();
        return deleteRecord(orm);
    }

    public boolean markLook(DataItem item) {
        // Sync-flow items are reported as present without a query, while mark and markDown return
        // false for them.
        if (item.hasFlag(DataItem.FLAG_DATA_SYNC_FLOW)) {
            return true;
        }
        ORM orm = new ORM();
        orm.identity = item.getIdentifier();
        return hasRecord(orm);
    }

    public void onCreate(SQLiteDatabase db) {
        // Guarding on hasTable stops CREATE TABLE from failing if the table already exists in the
        // file.
        if (!hasTable(db, TABLE_NAME)) {
            db.execSQL("CREATE TABLE orm(_id LONG PRIMARY KEY,identifier text,state INTEGER, stamp LONG)");
            db.setVersion(1);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes the row like markDown but skips the sync-flow check, so it removes the record for
     * any item.
     */
    public boolean release(DataItem item) {
        item.getIdentifier();
        ORM orm = new ORM();
        orm.stamp = Long.valueOf(SystemClock.elapsedRealtime());
        orm.identity = item.getIdentifier();
        return deleteRecord(orm);
    }

    public boolean save(List<ORM> orms) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        boolean ret = false;
        try {
            Iterator<ORM> it = orms.iterator();
            while (it.hasNext()) {
                ORM orm = it.next();
                ContentValues values = new ContentValues();
                values.put("identifier", orm.identity);
                values.put("state", Integer.valueOf(orm.state));
                values.put("stamp", orm.stamp);
                // Updating first and inserting only when no row matched keeps one row per
                // identifier. For a new identity, the update changes 0 rows, then insertOrThrow
                // returns a row id of 0 or more and ret becomes true.
                ret = db.update(TABLE_NAME, values, "identifier=?", new String[]{String.valueOf(orm.identity)}) > 0;
                if (!ret) {
                    ret = db.insertOrThrow(TABLE_NAME, null, values) >= 0;
                }
            }
            // Success is marked only after the loop, so an exception from insertOrThrow makes
            // endTransaction roll back every row of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // ret reflects only the last item written, and stays false for an empty list.
        return ret;
    }

    public boolean saveSingle(ORM orm) {
        List<ORM> orms = new ArrayList<>();
        orms.add(orm);
        return save(orms);
    }
}
