package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Stand-in for ActiveAndroid (library not served): a small ORM over the app's SQLite database.
 * The manifest's application meta-data names the database file (AA_DB_NAME) and the Model classes
 * (AA_MODELS, comma separated) whose tables initialize creates from their annotations.
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /** Opens (or creates) the app's database and creates the listed models' missing tables. */
    public static void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = context.openOrCreateDatabase(meta.getString("AA_DB_NAME"), Context.MODE_PRIVATE, null);
        Cache.open(db);
        for (String name : meta.getString("AA_MODELS").split(",")) {
            try {
                Class<? extends Model> type = Class.forName(name.trim(), false, context.getClassLoader())
                        .asSubclass(Model.class);
                for (String sql : Cache.getTableInfo(type).createSql()) {
                    db.execSQL(sql);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS: " + name, e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.getDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
