/*
 * Opens the cash.db database at version 1 with ModelCashData as its only mapped table class,
 * passing both to MyDBHelper.
 */
package com.soltenor.ytnovel.cashbook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.util.MyDBHelper;

public class CashDBHelper extends MyDBHelper {
    private static final int DBVERSION = 1;
    private static final String DBNAME = "cash.db";
    private static final Class<?> clazz[] = {ModelCashData.class
            };

    public CashDBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    /**
     * Raising DBVERSION makes this run, and it changes nothing in the existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
