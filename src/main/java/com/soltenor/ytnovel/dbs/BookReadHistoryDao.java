/*
 * Keeps one reading-history row per book, with name, author and last read time, in the
 * BookRecordDBHelper database. getInstance returns one shared DAO. The inherited DAO maps rows
 * through getInstanceFromCursor and setContentValues. addReadHistory combines isExist with update
 * or insert, so that repeated reads of a book refresh its row instead of adding another. getBooks
 * lists the history for display order.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookReadHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BookReadHistoryDao extends BaseDaoImpl<ModelBookReadHistory> {
    private static BookReadHistoryDao instance;

    public BookReadHistoryDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static BookReadHistoryDao getInstance() {
        synchronized (BookReadHistoryDao.class) {
            if (instance == null) {
                synchronized (BookReadHistoryDao.class) {
                    instance = new BookReadHistoryDao(new BookRecordDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookReadHistory getInstanceFromCursor(Cursor c) {
        ModelBookReadHistory history = new ModelBookReadHistory();
        history.setId(c.getInt(c.getColumnIndex("id")));
        history.setBookId(c.getInt(c.getColumnIndex("bookId")));
        history.setBookName(c.getString(c.getColumnIndex("bookName")));
        history.setAuthor(c.getString(c.getColumnIndex("author")));
        history.setLastTime(c.getLong(c.getColumnIndex("lastTime")));
        return history;
    }

    @Override
    public String setContentValues(ModelBookReadHistory model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        values.put("lastTime", model.getLastTime());

        if (model.getBookName() != null) {
            values.put("bookName", model.getBookName());
        }
        if (model.getAuthor() != null) {
            values.put("author", model.getAuthor());
        }
        return "";
    }

    public List<ModelBookReadHistory> getBooks() {
        // Returns every history row, with the most recently read book first because of the
        // ordering by lastTime descending.
        return find(null, null, null, null, null, "lastTime desc", null);
    }

    public boolean isExist(int bookId) {
        return isExist("select * from BookReadHistory where bookId = " + bookId, null);
    }

    /**
     * Stamps the entry with the current time in milliseconds. If a row with this bookId already
     * exists, that row is updated, matched on the bookId column. Otherwise a new row is inserted.
     * The model's id is never set here, so matching relies on bookId alone.
     */
    public void addReadHistory(int bookId,String bookName,String bookAuthor){
        ModelBookReadHistory bookReadHistory=new ModelBookReadHistory();
        bookReadHistory.setAuthor(bookAuthor);
        bookReadHistory.setBookId(bookId);
        bookReadHistory.setBookName(bookName);
        bookReadHistory.setLastTime(System.currentTimeMillis());
        if (isExist(bookId)) {
            update(bookReadHistory,"bookId");
        }else {
            insert(bookReadHistory);
        }
    }
}
