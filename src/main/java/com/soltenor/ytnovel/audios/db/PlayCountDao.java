package com.soltenor.ytnovel.audios.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelPlayCount;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * DAO for audio chapter plays not yet reported to the server, in audios.db. Each play adds a row;
 * getNotUploadArray hands the rows out for upload (HttpAddPlayCount) and removes them.
 */
public class PlayCountDao extends BaseDaoImpl<ModelPlayCount> {
    private static PlayCountDao instance;

    public PlayCountDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static PlayCountDao getInstance() {
        synchronized (PlayCountDao.class) {
            if (instance == null) {
                synchronized (PlayCountDao.class) {
                    instance = new PlayCountDao(new AudioDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelPlayCount getInstanceFromCursor(Cursor c) {
        ModelPlayCount count = new ModelPlayCount();
        count.setId(c.getInt(c.getColumnIndex("id")));
        count.setBookId(c.getInt(c.getColumnIndex("bookId")));
        count.setChapterId(c.getInt(c.getColumnIndex("chapterId")));
        count.setPlayTime(c.getLong(c.getColumnIndex("playTime")));
        return count;
    }

    @Override
    public String setContentValues(ModelPlayCount model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        values.put("chapterId", model.getChapterId());
        values.put("playTime", model.getPlayTime());
        return "";
    }

    /**
     * Records one play of an audio chapter.
     */
    public synchronized void addPlayCount(int bookId, int chapterId) {
        ModelPlayCount count = new ModelPlayCount();
        count.setBookId(bookId);
        count.setChapterId(chapterId);
        count.setPlayTime(System.currentTimeMillis());
        insert(count);
    }

    /**
     * The plays waiting for upload, oldest first. They are taken out of the table, so each play is
     * uploaded once.
     */
    public synchronized List<ModelPlayCount> getNotUploadArray() {
        List<ModelPlayCount> list = find(null, null, null, null, null, "id asc", null);
        deleteAllData();
        return list;
    }
}
