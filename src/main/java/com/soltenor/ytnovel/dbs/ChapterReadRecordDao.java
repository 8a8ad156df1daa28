/*
 * Records which chapter ids have been read, in the ChapterReadRecord table of the
 * BookRecordDBHelper database. getInstance returns one shared DAO. The inherited DAO converts rows
 * via getInstanceFromCursor and setContentValues. insertRecord adds a row without consulting
 * isExist, so duplicates for a chapter are possible unless the caller checks first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelChapterRecord;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ChapterReadRecordDao extends BaseDaoImpl<ModelChapterRecord> {
    private static ChapterReadRecordDao instance;

    public ChapterReadRecordDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The class lock ensures concurrent first calls build only one instance. Later calls return
     * it.
     */
    public static ChapterReadRecordDao getInstance() {
        synchronized (ChapterReadRecordDao.class) {
            if (instance == null) {
                synchronized (ChapterReadRecordDao.class) {
                    instance = new ChapterReadRecordDao(new BookRecordDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelChapterRecord getInstanceFromCursor(Cursor c) {
        ModelChapterRecord record = new ModelChapterRecord();
        record.setId(c.getInt(c.getColumnIndex("id")));
        record.setChapterId(c.getInt(c.getColumnIndex("chapterId")));
        return record;
    }

    @Override
    public String setContentValues(ModelChapterRecord model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("chapterId", model.getChapterId());
        return "";
    }

    public boolean isExist(int chapterId) {
        // chapterId is an int, so the query text holds only digits. For example, 12 becomes "where
        // chapterId = 12".
        return isExist("select * from ChapterReadRecord where chapterId = " + chapterId, null);
    }

    public void insertRecord(int chapterId) {
        ModelChapterRecord record = new ModelChapterRecord();
        record.setChapterId(chapterId);
        insert(record);
    }
}
