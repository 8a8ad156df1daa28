/*
 * Stores the chapter list of each book, as chapter id, book id, start position and name, in the
 * DBHelper database. One shared instance comes from getInstance. The inherited DAO converts rows
 * with getInstanceFromCursor and setContentValues. Its two book-level methods are synchronized on
 * that instance, so a full read and a full delete for a book cannot run at the same time through
 * it.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class ChapterDao extends BaseDaoImpl<ModelChapter> {
    private static ChapterDao instance;

    public ChapterDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static ChapterDao getInstance() {
        synchronized (ChapterDao.class) {
            if (instance == null) {
                synchronized (ChapterDao.class) {
                    instance = new ChapterDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelChapter getInstanceFromCursor(Cursor c) {
        ModelChapter modelBook = new ModelChapter();
        modelBook.setChapterId(c.getInt(c.getColumnIndex("chapterId")));
        modelBook.setBookId(c.getInt(c.getColumnIndex("bookId")));
        modelBook.setStartPos(c.getInt(c.getColumnIndex("startPos")));
        modelBook.setChapterName(c.getString(c.getColumnIndex("chapterName")));
        return modelBook;
    }

    @Override
    public String setContentValues(ModelChapter model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("chapterId", model.getChapterId());
        }
        values.put("bookId", model.getBookId());
        values.put("startPos", model.getStartPos());
        if (model.getChapterName() != null) {
            values.put("chapterName", model.getChapterName());
        }
        return "";
    }

    public synchronized List<ModelChapter> getBookChapters(int bookId) {
        // Chapters come back in ascending startPos order, which is the order of their position
        // within the book.
        return find(null, "bookId = " + bookId, null, null, null, "startPos asc", null);
    }

    public synchronized void deleteBookAllChapters(int bookId) {
        // The int is turned into text for the column match. For example, bookId 5 removes every
        // row whose bookId equals "5".
        deleteByColumnName("bookId", bookId + "");
    }
}
