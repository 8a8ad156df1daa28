/*
 * Keeps a list of book ids that have a download entry, in the BookDownloadRecord table of the
 * database opened by BookRecordDBHelper. getInstance supplies one shared instance. The inherited
 * DAO calls getInstanceFromCursor to read rows and setContentValues to write them. insertRecord
 * adds a row without checking isExist first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookDownloadRecord;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class BookDownloadRecordDao extends BaseDaoImpl<ModelBookDownloadRecord> {
    private static BookDownloadRecordDao instance;

    public BookDownloadRecordDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Builds the instance on the first call while holding the class lock, so concurrent first
     * calls create only one. Every later call returns that same object.
     */
    public static BookDownloadRecordDao getInstance() {
        synchronized (BookDownloadRecordDao.class) {
            if (instance == null) {
                synchronized (BookDownloadRecordDao.class) {
                    instance = new BookDownloadRecordDao(new BookRecordDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookDownloadRecord getInstanceFromCursor(Cursor c) {
        ModelBookDownloadRecord record = new ModelBookDownloadRecord();
        record.setId(c.getInt(c.getColumnIndex("id")));
        record.setBookId(c.getInt(c.getColumnIndex("bookId")));
        return record;
    }

    /**
     * id is written only when type is 1. For any other type the values hold bookId alone. The
     * returned empty string does not depend on the model.
     */
    @Override
    public String setContentValues(ModelBookDownloadRecord model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        return "";
    }

    public boolean isExist(int bookId) {
        // bookId is an int, so the concatenated query is digits only. For example, 42 gives "where
        // bookId = 42".
        return isExist("select * from BookDownloadRecord where bookId = " + bookId, null);
    }

    public void insertRecord(int bookId) {
        ModelBookDownloadRecord record = new ModelBookDownloadRecord();
        record.setBookId(bookId);
        insert(record);
    }
}
