package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the ActiveAndroid stand-in (library not served): the open database, the table of each
 * model class and the models loaded lately, one object per row, so that a row read again (even a
 * few columns at a time) fills the same object.
 */
public final class Cache {
    private static final int MAX_ENTITIES = 100;

    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();
    private static final LruCache<String, Model> sEntities = new LruCache<>(MAX_ENTITIES);

    private Cache() {
    }

    static void open(SQLiteDatabase database) {
        sDatabase = database;
        clear();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }

    /** Drops the loaded models; later reads build new objects. */
    public static void clear() {
        sEntities.evictAll();
    }

    static Model getEntity(Class<? extends Model> type, long id) {
        return sEntities.get(key(type, id));
    }

    static void addEntity(Model model) {
        sEntities.put(key(model.getClass(), model.getId()), model);
    }

    static void removeEntity(Model model) {
        sEntities.remove(key(model.getClass(), model.getId()));
    }

    private static String key(Class<? extends Model> type, Long id) {
        return getTableInfo(type).getTableName() + "@" + id;
    }
}
