/*
 * Stores and reads bookmarks for books in the DBHelper database. Each bookmark holds a start
 * position, a time, an autoCreate flag, an optional text snippet and percent, and the last read
 * chapter. getInstance hands out one shared DAO. The inherited DAO uses getInstanceFromCursor and
 * setContentValues to convert between rows and ModelBookMark. getBookMarks is the one query this
 * file adds.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BookMarkDao extends BaseDaoImpl<ModelBookMark> {
    private static BookMarkDao instance;

    public BookMarkDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static BookMarkDao getInstance() {
        synchronized (BookMarkDao.class) {
            if (instance == null) {
                synchronized (BookMarkDao.class) {
                    // This instance is built on DBHelper, not BookRecordDBHelper, so bookmarks
                    // live in a different database file from the read and download records.
                    instance = new BookMarkDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookMark getInstanceFromCursor(Cursor c) {
        ModelBookMark modelBook = new ModelBookMark();
        modelBook.setId(c.getInt(c.getColumnIndex("id")));
        modelBook.setBookId(c.getInt(c.getColumnIndex("bookId")));
        modelBook.setStartPos(c.getInt(c.getColumnIndex("startPos")));
        modelBook.setTime(c.getLong(c.getColumnIndex("time")));
        modelBook.setAutoCreate(c.getInt(c.getColumnIndex("autoCreate")));
        modelBook.setStartContent(c.getString(c.getColumnIndex("startContent")));
        modelBook.setPercent(c.getString(c.getColumnIndex("percent")));
        // getColumnIndex returns -1 when the cursor has no lastReadChapter column. In that case
        // the model keeps its default value instead of failing on an invalid index.
        int index = c.getColumnIndex("lastReadChapter");
        if (index != -1) modelBook.setLastReadChapter(c.getInt(index));
        return modelBook;
    }

    @Override
    public String setContentValues(ModelBookMark model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        values.put("startPos", model.getStartPos());
        values.put("time", model.getTime());
        values.put("autoCreate", model.getAutoCreate());
        values.put("lastReadChapter", model.getLastReadChapter());

        // Null strings are left out of values, so these columns are not written for that insert or
        // update.
        if (model.getStartContent() != null) {
            values.put("startContent", model.getStartContent());
        }
        if (model.getPercent() != null) {
            values.put("percent", model.getPercent());
        }

        return "";
    }

    public List<ModelBookMark> getBookMarks(int bookId, int autoCreate) {
        // The filter is built from two ints. For example, bookId 7 and autoCreate 1 select "bookId
        // = 7 AND autoCreate = 1". Results come back newest id first.
        List<ModelBookMark> marks = find(null, "bookId = " + bookId + " AND autoCreate = " + autoCreate, null, null, null, "id desc", null);
        return marks;
    }
}
