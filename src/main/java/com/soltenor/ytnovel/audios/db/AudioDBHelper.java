package com.soltenor.ytnovel.audios.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.audios.model.ModelPlayCount;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class AudioDBHelper extends MyDBHelper {
    /**
     * These are the tables of audios.db. A class added here also needs a createTable step in
     * onUpgrade, because existing installs only run onUpgrade.
     */
    private static final Class<?>[] clazz = {ModelPlayHistory.class, ModelPlayCount.class};
    private static final String DBNAME = "audios.db";
    private static final int DBVERSION = 1;

    public AudioDBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
