/*
 * Opens bookRecord.db at version 2 and lists the model classes whose tables MyDBHelper manages.
 * These are the download, chapter, collect, read and read-history records. Its onUpgrade replaces
 * schema changes for databases created at version 1.
 */
package com.soltenor.ytnovel.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.model.ModelBookCollectRecord;
import com.soltenor.ytnovel.model.ModelBookDownloadRecord;
import com.soltenor.ytnovel.model.ModelBookReadHistory;
import com.soltenor.ytnovel.model.ModelBookReadRecord;
import com.soltenor.ytnovel.model.ModelChapterRecord;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;

public class BookRecordDBHelper extends MyDBHelper {
    private static final Class<?>[] clazz = {ModelBookDownloadRecord.class, ModelChapterRecord.class,
            ModelBookCollectRecord.class, ModelBookReadRecord.class,ModelBookReadHistory.class};
    private static final String DBNAME = "bookRecord.db";
    private static final int DBVERSION = 2;

    public BookRecordDBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                TableHelper.createTable(db, ModelBookReadHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
