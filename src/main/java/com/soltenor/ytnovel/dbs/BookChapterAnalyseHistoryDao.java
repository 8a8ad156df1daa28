/*
 * Stores, for each book, the file modification time and the time text at which its chapters were
 * last split out. getInstanceFromCursor and setContentValues map ModelBookChapterAnalyseHistory to
 * the table's columns for BaseDaoImpl's generic find, insert and update. getInstance shares a
 * single instance built on DBHelper, and getAnalyseHistory looks a row up by bookId.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookChapterAnalyseHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * DAO for when each local book's chapters were last split out, TableBookChapterAnalyseHistory in
 * writenovel.db. A book is analysed again when its file's modification time no longer matches.
 */
public class BookChapterAnalyseHistoryDao extends BaseDaoImpl<ModelBookChapterAnalyseHistory> {
    /**
     * Created on the first getInstance call; both the null check and the creation happen under the
     * class lock.
     */
    private static BookChapterAnalyseHistoryDao instance;

    public BookChapterAnalyseHistoryDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static BookChapterAnalyseHistoryDao getInstance() {
        synchronized (BookChapterAnalyseHistoryDao.class) {
            if (instance == null) {
                synchronized (BookChapterAnalyseHistoryDao.class) {
                    // MyApp.mInstance has to be set before the first call, because the helper is
                    // built from it.
                    instance = new BookChapterAnalyseHistoryDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookChapterAnalyseHistory getInstanceFromCursor(Cursor c) {
        ModelBookChapterAnalyseHistory history = new ModelBookChapterAnalyseHistory();
        // The column names read here match the keys written in setContentValues.
        history.setId(c.getInt(c.getColumnIndex("id")));
        history.setBookId(c.getInt(c.getColumnIndex("bookId")));
        history.setLastAnalyseChapterFileModifiedTime(c.getLong(c.getColumnIndex("lastAnalyseChapterFileModifiedTime")));
        history.setLastAnalyseTime(c.getString(c.getColumnIndex("lastAnalyseTime")));
        return history;
    }

    @Override
    public String setContentValues(ModelBookChapterAnalyseHistory model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        // Only type 1 writes id; for any other type the values carry no id key.
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        values.put("lastAnalyseChapterFileModifiedTime", model.getLastAnalyseChapterFileModifiedTime());
        // A null lastAnalyseTime adds no key, so that column is not part of the written values.
        if (model.getLastAnalyseTime() != null) {
            values.put("lastAnalyseTime", model.getLastAnalyseTime());
        }
        return "";
    }

    /**
     * The analysis record of a book, or null when it was never analysed.
     */
    public synchronized ModelBookChapterAnalyseHistory getAnalyseHistory(int bookId) {
        // The limit "1" with no ordering returns one matching row; if a bookId had several rows,
        // which one comes back is not fixed.
        List<ModelBookChapterAnalyseHistory> list = find(null, "bookId = ?", new String[]{String.valueOf(bookId)},
                null, null, null, "1");
        return list.size() > 0 ? list.get(0) : null;
    }
}
