package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the ActiveAndroid stand-in (library not served): the table of one Model class, read from
 * its Table and Column annotations (the class's own and its superclasses' columns), with the SQL
 * that creates it and the conversions between fields and column values.
 */
public final class TableInfo {
    /** The primary key column that every table gets. */
    public static final String ID = "Id";

    private final String mTableName;
    private final Map<Field, Column> mColumns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        mTableName = table.name();
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    sqlType(field.getType());
                    mColumns.put(field, column);
                }
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /** CREATE TABLE and CREATE INDEX statements, each a no-op when it already exists. */
    List<String> createSql() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> uniqueGroups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> uniqueActions = new LinkedHashMap<>();
        Map<String, List<String>> indexGroups = new LinkedHashMap<>();
        List<String> sql = new ArrayList<>();
        for (Map.Entry<Field, Column> entry : mColumns.entrySet()) {
            Column column = entry.getValue();
            table.append(", ").append(column.name()).append(' ').append(sqlType(entry.getKey().getType()));
            if (column.notNull()) {
                table.append(" NOT NULL");
            }
            for (String group : column.uniqueGroups()) {
                groupOf(uniqueGroups, group).add(column.name());
                if (!uniqueActions.containsKey(group)) {
                    uniqueActions.put(group, column.onUniqueConflicts());
                }
            }
            for (String group : column.indexGroups()) {
                groupOf(indexGroups, group).add(column.name());
            }
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + column.name()
                        + " ON " + mTableName + " (" + column.name() + ")");
            }
        }
        for (Map.Entry<String, List<String>> group : uniqueGroups.entrySet()) {
            table.append(", UNIQUE (").append(TextUtils.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(uniqueActions.get(group.getKey()).name());
        }
        for (Map.Entry<String, List<String>> group : indexGroups.entrySet()) {
            sql.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + group.getKey()
                    + " ON " + mTableName + " (" + TextUtils.join(", ", group.getValue()) + ")");
        }
        sql.add(0, table.append(')').toString());
        return sql;
    }

    /** The model's column values (booleans as 1 or 0). */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, Column> entry : mColumns.entrySet()) {
            String name = entry.getValue().name();
            Object value = get(entry.getKey(), model);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1L : 0L);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    /** Sets the fields whose columns the cursor holds; the others keep their values. */
    void load(Model model, Cursor cursor) {
        for (Map.Entry<Field, Column> entry : mColumns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getValue().name());
            if (index < 0) {
                continue;
            }
            Field field = entry.getKey();
            Class<?> type = field.getType();
            Object value;
            if (cursor.isNull(index)) {
                if (type.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else {
                value = cursor.getDouble(index);
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object get(Field field, Model model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    private static List<String> groupOf(Map<String, List<String>> groups, String name) {
        List<String> columns = groups.get(name);
        if (columns == null) {
            columns = new ArrayList<>();
            groups.put(name, columns);
        }
        return columns;
    }
}
