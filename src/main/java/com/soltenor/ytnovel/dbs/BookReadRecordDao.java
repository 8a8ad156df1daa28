/*
 * Tracks which book ids have been read, in the BookReadRecord table of the database opened by
 * BookRecordDBHelper. getInstance gives one shared DAO. Row conversion is supplied to the
 * inherited DAO through getInstanceFromCursor and setContentValues. insertRecord never checks
 * isExist, so avoiding a second row for a book is up to the caller.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookReadRecord;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class BookReadRecordDao extends BaseDaoImpl<ModelBookReadRecord> {
    private static BookReadRecordDao instance;

    public BookReadRecordDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The class lock makes concurrent first calls share one instance, built on MyApp.mInstance as
     * context.
     */
    public static BookReadRecordDao getInstance() {
        synchronized (BookReadRecordDao.class) {
            if (instance == null) {
                synchronized (BookReadRecordDao.class) {
                    instance = new BookReadRecordDao(new BookRecordDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookReadRecord getInstanceFromCursor(Cursor c) {
        ModelBookReadRecord record = new ModelBookReadRecord();
        record.setId(c.getInt(c.getColumnIndex("id")));
        record.setBookId(c.getInt(c.getColumnIndex("bookId")));
        return record;
    }

    @Override
    public String setContentValues(ModelBookReadRecord model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        return "";
    }

    public boolean isExist(int bookId) {
        return isExist("select * from BookReadRecord where bookId = " + bookId, null);
    }

    public void insertRecord(int bookId) {
        ModelBookReadRecord record = new ModelBookReadRecord();
        record.setBookId(bookId);
        insert(record);
    }
}
