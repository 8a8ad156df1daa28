/*
 * Stands in for the AHibernate ORM class com.tgb.lk.ahibernate.util.MyDBHelper (working replacement):
 * an SQLiteOpenHelper that creates one table per model class when the database file is new.
 * Subclasses write onUpgrade.
 */
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MyDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] modelClasses;

    public MyDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                      int databaseVersion, Class<?>[] modelClasses) {
        super(context, databaseName, factory, databaseVersion);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : modelClasses) {
            TableHelper.createTable(db, clazz);
        }
    }
}
