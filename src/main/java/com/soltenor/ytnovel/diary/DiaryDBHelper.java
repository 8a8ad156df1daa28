/*
 * Opens the diary.db database at version 6 with ModelDiary as its only mapped class, passed to
 * MyDBHelper. onUpgrade is empty, so a raise in DBVERSION runs no statements in this class.
 */
package com.soltenor.ytnovel.diary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.util.MyDBHelper;

/**
 * 日记数据库帮助类
 */
public class DiaryDBHelper extends MyDBHelper {

    private static final String DBNAME = "diary.db";// 数据库名
    private static final int DBVERSION = 6;

    private static final Class<?>[] clazz = {ModelDiary.class};

    public DiaryDBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
