/*
 * Stands in for the AHibernate ORM class com.tgb.lk.ahibernate.util.TableHelper (working replacement):
 * builds a model's SQLite table from its @Table/@Column/@Id annotations.
 */
package com.tgb.lk.ahibernate.util;

import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TableHelper {

    /**
     * Creates the table of this model class. Throws when the table already exists.
     */
    public static void createTable(SQLiteDatabase db, Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE \"").append(getTableName(clazz)).append("\" (");
        boolean first = true;
        for (Field field : getColumnFields(clazz)) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            String type = getColumnType(field.getType());
            if (field.isAnnotationPresent(Id.class)) {
                // SQLite only allows AUTOINCREMENT on an INTEGER PRIMARY KEY.
                boolean integer = "integer".equals(type) || "BIGINT".equals(type);
                type = integer ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type + " PRIMARY KEY";
            }
            sb.append('"').append(field.getAnnotation(Column.class).name()).append("\" ").append(type);
        }
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * The @Table name, or the simple class name when the class has none.
     */
    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    /**
     * The @Id field, or null when the class has none.
     */
    public static Field getIdField(Class<?> clazz) {
        for (Field field : getColumnFields(clazz)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The @Column fields of the class and its superclasses, in declaration order.
     */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String getColumnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == long.class || type == Long.class) {
            return "BIGINT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "text";
    }
}
