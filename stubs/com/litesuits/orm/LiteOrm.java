// A small replacement for the LiteOrm library (not served here): stores the annotated fields of entity classes in SQLite.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One table per entity class: the name comes from @Table (searched up the class chain, else the
 * simple class name), one column per field of the class and its superclasses except static,
 * transient, synthetic and @Ignore fields, named by @Column or the field name. Numbers and booleans
 * are INTEGER or REAL, String is TEXT, byte[] and any other (Serializable) type a BLOB. Every
 * column is always written, so @Default is not needed in the schema. A row is found by its primary
 * key when the entity has one set, else by any @Unique column.
 */
public class LiteOrm {

    private static class ColumnInfo {
        Field field;
        String name;
        boolean autoIncrement;
    }

    private static class TableInfo {
        String name;
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo primaryKey;
        List<ColumnInfo> uniques = new ArrayList<ColumnInfo>();
    }

    private final SQLiteDatabase db;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private LiteOrm(Context context, String dbName) {
        // Tables come only from CREATE TABLE IF NOT EXISTS in getTable. A field added to an entity
        // after its table exists gets no column: query skips it because getColumnIndex gives -1,
        // and a save that writes it throws. Real LiteOrm adds missing columns to an existing
        // table.
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /**
     * Updates the entity's row when one exists (same primary key or unique column), otherwise
     * inserts it. An auto-increment key is written back to the entity. Returns the row id.
     */
    public synchronized long save(Object entity) {
        db.beginTransaction();
        try {
            long rowId = saveRow(entity);
            db.setTransactionSuccessful();
            return rowId;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int save(Collection<?> entities) {
        db.beginTransaction();
        try {
            int count = 0;
            for (Object entity : entities) {
                if (saveRow(entity) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int update(Object entity) {
        return updateRow(entity);
    }

    public synchronized int update(Collection<?> entities) {
        db.beginTransaction();
        try {
            int count = 0;
            for (Object entity : entities) {
                count += updateRow(entity);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int delete(Object entity) {
        TableInfo table = getTable(entity.getClass());
        long rowId = findRowId(table, entity);
        if (rowId <= 0) {
            return 0;
        }
        return db.delete(quote(table.name), "rowid = ?", new String[]{String.valueOf(rowId)});
    }

    public synchronized int deleteAll(Class<?> claxx) {
        return db.delete(quote(getTable(claxx).name), null, null);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> claxx = builder.getQueryClass();
        TableInfo table = getTable(claxx);
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.query(quote(table.name), null, builder.getWhere(), builder.getWhereArgs(),
                null, null, "rowid");
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (ColumnInfo column : table.columns) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index < 0) {
                        continue;
                    }
                    Class<?> type = column.field.getType();
                    if (cursor.isNull(index)) {
                        if (!type.isPrimitive()) {
                            column.field.set(entity, null);
                        }
                    } else {
                        column.field.set(entity, readValue(cursor, index, type));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + claxx.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private long saveRow(Object entity) {
        TableInfo table = getTable(entity.getClass());
        ContentValues values = toValues(table, entity);
        long rowId = findRowId(table, entity);
        if (rowId > 0) {
            db.updateWithOnConflict(quote(table.name), values, "rowid = ?",
                    new String[]{String.valueOf(rowId)}, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            rowId = db.insertWithOnConflict(quote(table.name), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (rowId > 0 && table.primaryKey != null && table.primaryKey.autoIncrement) {
            setKey(table.primaryKey.field, entity, rowId);
        }
        return rowId;
    }

    private int updateRow(Object entity) {
        TableInfo table = getTable(entity.getClass());
        long rowId = findRowId(table, entity);
        if (rowId <= 0) {
            return 0;
        }
        return db.updateWithOnConflict(quote(table.name), toValues(table, entity), "rowid = ?",
                new String[]{String.valueOf(rowId)}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the rowid of the entity's stored row, or -1 when there is none.
     */
    private long findRowId(TableInfo table, Object entity) {
        if (table.primaryKey != null) {
            Object key = getValue(table.primaryKey.field, entity);
            boolean unset = key == null || (key instanceof Number && ((Number) key).longValue() == 0);
            if (!unset) {
                long rowId = queryRowId(table, table.primaryKey.name, key);
                if (rowId > 0) {
                    return rowId;
                }
            }
        }
        for (ColumnInfo column : table.uniques) {
            Object value = getValue(column.field, entity);
            if (value != null) {
                long rowId = queryRowId(table, column.name, value);
                if (rowId > 0) {
                    return rowId;
                }
            }
        }
        return -1;
    }

    private long queryRowId(TableInfo table, String column, Object value) {
        String arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        Cursor cursor = db.rawQuery("SELECT rowid FROM " + quote(table.name) + " WHERE "
                + quote(column) + " = ?", new String[]{arg});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * An auto-increment key that is still 0 is left out, so SQLite assigns one.
     */
    private ContentValues toValues(TableInfo table, Object entity) {
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            Object value = getValue(column.field, entity);
            if (column.autoIncrement && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            Class<?> type = column.field.getType();
            if (value == null) {
                values.putNull(column.name);
            } else if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
                values.put(column.name, (Boolean) value ? 1 : 0);
            } else if (isInteger(type)) {
                values.put(column.name, ((Number) value).longValue());
            } else if (isReal(type)) {
                values.put(column.name, ((Number) value).doubleValue());
            } else if (type == String.class) {
                values.put(column.name, (String) value);
            } else if (type == byte[].class) {
                values.put(column.name, (byte[]) value);
            } else {
                values.put(column.name, serialize(value));
            }
        }
        return values;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return deserialize(cursor.getBlob(index));
    }

    private static boolean isInteger(Class<?> type) {
        return type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class;
    }

    private static boolean isReal(Class<?> type) {
        return type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    private static String sqlType(Class<?> type) {
        if (isInteger(type)) {
            return "INTEGER";
        } else if (isReal(type)) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return "BLOB";
    }

    private static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("cannot store " + value.getClass().getName(), e);
        }
    }

    private static Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read a stored object", e);
        }
    }

    private static Object getValue(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setKey(Field field, Object entity, long rowId) {
        try {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(entity, (int) rowId);
            } else {
                field.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Builds the mapping of a class once and creates its table if it does not exist yet.
     */
    private synchronized TableInfo getTable(Class<?> claxx) {
        TableInfo table = tables.get(claxx);
        if (table != null) {
            return table;
        }
        table = new TableInfo();
        for (Class<?> c = claxx; c != null && table.name == null; c = c.getSuperclass()) {
            Table annotation = c.getAnnotation(Table.class);
            if (annotation != null) {
                table.name = annotation.value();
            }
        }
        if (table.name == null) {
            // Without @Table, real LiteOrm names the table after the full class name with dots
            // turned into underscores. This stub uses the simple class name, so it does not find
            // tables that the library created.
            table.name = claxx.getSimpleName();
        }

        // Subclass fields come first, so a field that hides an inherited one of the same column
        // name wins.
        Map<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Column columnAnnotation = field.getAnnotation(Column.class);
                String name = columnAnnotation != null ? columnAnnotation.value() : field.getName();
                if (columns.containsKey(name)) {
                    continue;
                }
                field.setAccessible(true);
                ColumnInfo column = new ColumnInfo();
                column.field = field;
                column.name = name;
                if (!columns.isEmpty()) {
                    sql.append(", ");
                }
                sql.append(quote(name)).append(' ').append(sqlType(field.getType()));
                PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                if (primaryKey != null && table.primaryKey == null) {
                    table.primaryKey = column;
                    sql.append(" PRIMARY KEY");
                    if (primaryKey.value() == AssignType.AUTO_INCREMENT) {
                        column.autoIncrement = true;
                        sql.append(" AUTOINCREMENT");
                    }
                }
                if (field.isAnnotationPresent(Unique.class)) {
                    table.uniques.add(column);
                    sql.append(" UNIQUE");
                }
                if (field.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
                columns.put(name, column);
            }
        }
        sql.append(')');
        table.columns.addAll(columns.values());
        db.execSQL(sql.toString());
        tables.put(claxx, table);
        return table;
    }
}
