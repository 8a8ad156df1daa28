/*
 * Stands in for the AHibernate ORM class com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl (working replacement):
 * the DAO base over the platform SQLite. The table and its key come from the model's @Table/@Id/@Column
 * annotations; each DAO reads rows in getInstanceFromCursor and fills the values of a row in setContentValues.
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDaoImpl<T> {
    /**
     * Values of setContentValues' method argument.
     */
    public static final int METHOD_INSERT = 0;
    public static final int METHOD_UPDATE = 1;

    private final SQLiteOpenHelper dbHelper;
    private final String tableName;
    private final Field idField;
    private final String idColumn;

    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        tableName = TableHelper.getTableName(clazz);
        idField = TableHelper.getIdField(clazz);
        idColumn = idField != null ? idField.getAnnotation(Column.class).name() : "id";
    }

    /**
     * Makes a model from the cursor's current row.
     */
    public abstract T getInstanceFromCursor(Cursor cursor);

    /**
     * Puts the model's columns into values. method is METHOD_INSERT or METHOD_UPDATE; withKey 1 asks for
     * the key column as well. This implementation always asks for it and leaves it out itself where it
     * must not be written: from an insert of a model whose key is 0, and from every update's SET.
     *
     * @return unused by this implementation
     */
    public abstract String setContentValues(T entity, ContentValues values, int method, int withKey)
            throws IllegalAccessException;

    /**
     * Inserts the model. A model whose key is 0 gets a new key from AUTOINCREMENT, which is also set on
     * the model.
     *
     * @return the row id, -1 on failure
     */
    public long insert(T entity) {
        return insert(dbHelper.getWritableDatabase(), entity);
    }

    /**
     * Inserts the models in one transaction.
     */
    public void insert(List<T> entities) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insert(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long insert(SQLiteDatabase db, T entity) {
        ContentValues values = values(entity, METHOD_INSERT);
        Object key = values.get(idColumn);
        if (key == null || "0".equals(key.toString())) {
            values.remove(idColumn);
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1 && idField != null) {
            try {
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else if (idField.getType() == long.class || idField.getType() == Long.class) {
                    idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return rowId;
    }

    /**
     * Updates the row with the model's key.
     */
    public void update(T entity) {
        update(dbHelper.getWritableDatabase(), entity, idColumn);
    }

    /**
     * Updates every row whose column holds the model's value of that column. The key column is not
     * changed.
     */
    public void update(T entity, String columnName) {
        update(dbHelper.getWritableDatabase(), entity, columnName);
    }

    /**
     * Updates each model as update(entity, columnName) does, in one transaction.
     */
    public void update(List<T> entities, String columnName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                update(db, entity, columnName);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void update(SQLiteDatabase db, T entity, String columnName) {
        ContentValues values = values(entity, METHOD_UPDATE);
        Object where = values.get(columnName);
        values.remove(idColumn);
        if (where == null) {
            db.update(tableName, values, "\"" + columnName + "\" IS NULL", null);
        } else {
            db.update(tableName, values, "\"" + columnName + "\" = ?", new String[]{where.toString()});
        }
    }

    private ContentValues values(T entity, int method) {
        ContentValues values = new ContentValues();
        try {
            setContentValues(entity, values, method, 1);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Deletes the row with this key.
     */
    public void delete(int id) {
        dbHelper.getWritableDatabase().delete(tableName, "\"" + idColumn + "\" = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every row whose column holds this value.
     */
    public void deleteByColumnName(String columnName, String value) {
        dbHelper.getWritableDatabase().delete(tableName, "\"" + columnName + "\" = ?", new String[]{value});
    }

    /**
     * Deletes every row of the table.
     */
    public void deleteAllData() {
        dbHelper.getWritableDatabase().delete(tableName, null, null);
    }

    /**
     * Queries the table (arguments as SQLiteDatabase.query takes them) and makes a model of each row.
     */
    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(getInstanceFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * True when the query returns at least one row.
     */
    public boolean isExist(String sql, String[] selectionArgs) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs one SQL statement that returns no rows, with its ? arguments bound when given.
     */
    public void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }
}
