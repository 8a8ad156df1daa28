package com.soltenor.ytnovel.audios.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * Each instance is bound to one audio book and reads and writes only that book's chapter
 * database. Rows are kept in list order (the row key follows the order they were stored in).
 */
public class AudioBookChapterDao extends BaseDaoImpl<ModelAudioChapter> {

    public AudioBookChapterDao(int bookId) {
        super(new AudioBookChapterDBHelper(MyApp.mInstance, bookId));
    }

    /**
     * The book's chapters in list order.
     */
    public synchronized List<ModelAudioChapter> getBookChapters() {
        return find(null, null, null, null, null, "localId asc", null);
    }

    /**
     * Replaces all chapters with the given list.
     */
    public synchronized void resetChapters(List<ModelAudioChapter> chapters) {
        deleteAllData();
        insert(chapters);
    }

    @Override
    public ModelAudioChapter getInstanceFromCursor(Cursor c) {
        ModelAudioChapter chapter = new ModelAudioChapter();
        chapter.setId(c.getInt(c.getColumnIndex("id")));
        chapter.setTitle(c.getString(c.getColumnIndex("title")));
        chapter.setAudioUrl(c.getString(c.getColumnIndex("audioUrl")));
        chapter.setPrice(c.getInt(c.getColumnIndex("price")));
        chapter.setDuration(c.getInt(c.getColumnIndex("duration")));
        chapter.setPlayCount(c.getInt(c.getColumnIndex("playCount")));
        chapter.setCommentCount(c.getInt(c.getColumnIndex("commentCount")));
        chapter.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
        return chapter;
    }

    @Override
    public String setContentValues(ModelAudioChapter model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        // localId is left to the database, so the key grows in the order chapters are stored.
        values.put("id", model.getId());
        values.put("price", model.getPrice());
        values.put("duration", model.getDuration());
        values.put("playCount", model.getPlayCount());
        values.put("commentCount", model.getCommentCount());
        values.put("createTime", model.getCreateTime());
        if (model.getTitle() != null) {
            values.put("title", model.getTitle());
        }
        if (model.getAudioUrl() != null) {
            values.put("audioUrl", model.getAudioUrl());
        }
        return "";
    }
}
