/*
 * Caches the charset detected for each book file, keyed by the file path together with the path's
 * hashCode. getCharset checks the cache first and only calls BusinessUtil.getEncoding when there
 * is no row, the row has no charset, or the file's modification time differs from the stored one.
 * It then writes the result back, updating the existing row or inserting a new one. The cursor and
 * ContentValues mappings feed BaseDaoImpl's generic find, insert and update, and getInstance
 * shares a single instance built on DBHelper.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBookCharset;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * DAO for the detected charset of each local book file, TableBookCharset in writenovel.db.
 */
public class BookCharsetDao extends BaseDaoImpl<ModelBookCharset> {
    /**
     * Created on the first getInstance call under the class lock and shared from then on.
     */
    private static BookCharsetDao instance;

    public BookCharsetDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static BookCharsetDao getInstance() {
        synchronized (BookCharsetDao.class) {
            if (instance == null) {
                synchronized (BookCharsetDao.class) {
                    instance = new BookCharsetDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBookCharset getInstanceFromCursor(Cursor c) {
        ModelBookCharset model = new ModelBookCharset();
        model.setId(c.getInt(c.getColumnIndex("id")));
        model.setCharset(c.getString(c.getColumnIndex("charset")));
        model.setLastAnalyseTime(c.getString(c.getColumnIndex("lastAnalyseTime")));
        model.setLastFileModifiedTime(c.getLong(c.getColumnIndex("lastFileModifiedTime")));
        model.setBookFilePath(c.getString(c.getColumnIndex("bookFilePath")));
        model.setPathHashCode(c.getInt(c.getColumnIndex("pathHashCode")));
        return model;
    }

    @Override
    public String setContentValues(ModelBookCharset model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("lastFileModifiedTime", model.getLastFileModifiedTime());
        // pathHashCode is always written because the lookup in getCharset filters on it.
        values.put("pathHashCode", model.getPathHashCode());
        if (model.getCharset() != null) {
            values.put("charset", model.getCharset());
        }
        if (model.getLastAnalyseTime() != null) {
            values.put("lastAnalyseTime", model.getLastAnalyseTime());
        }
        if (model.getBookFilePath() != null) {
            values.put("bookFilePath", model.getBookFilePath());
        }
        return "";
    }

    /**
     * The charset of a book file: the stored one while the file is unchanged, otherwise detected
     * again (BusinessUtil.getEncoding) and stored. GBK when detection fails.
     */
    public synchronized String getCharset(String path) {
        File file = new File(path);
        ModelBookCharset stored = null;
        // The hashCode column narrows the search, and the path comparison tells apart different
        // paths that share a hashCode.
        List<ModelBookCharset> list = find(null, "pathHashCode = ? and bookFilePath = ?",
                new String[]{String.valueOf(path.hashCode()), path}, null, null, null, "1");
        if (list.size() > 0) {
            stored = list.get(0);
            // File.lastModified returns 0 for a missing file, so a stored time of 0 with a charset
            // still returns the cached value. A row with a null charset is always detected again.
            if (stored.getLastFileModifiedTime() == file.lastModified() && stored.getCharset() != null) {
                return stored.getCharset();
            }
        }
        String charset;
        try {
            charset = BusinessUtil.getEncoding(path);
        } catch (Exception e) {
            e.printStackTrace();
            return "GBK";
        }
        // Reusing the stored model keeps its id, so the update below writes over that same row
        // instead of adding a second one.
        ModelBookCharset model = stored != null ? stored : new ModelBookCharset();
        model.setCharset(charset);
        model.setBookFilePath(path);
        model.setPathHashCode(path.hashCode());
        model.setLastFileModifiedTime(file.lastModified());
        // The analyse time is stored as text with a seconds-precision pattern.
        model.setLastAnalyseTime(MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
        if (stored != null) {
            update(model);
        } else {
            insert(model);
        }
        return charset;
    }
}
