package com.soltenor.ytnovel.audios.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * DAO for where each audio book was last listened to, in audios.db. One row per audio book id
 * (the positive id of the audio book, not the negated shelf id).
 */
public class PlayHistoryDao extends BaseDaoImpl<ModelPlayHistory> {
    private static PlayHistoryDao instance;

    public PlayHistoryDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static PlayHistoryDao getInstance() {
        synchronized (PlayHistoryDao.class) {
            if (instance == null) {
                synchronized (PlayHistoryDao.class) {
                    instance = new PlayHistoryDao(new AudioDBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelPlayHistory getInstanceFromCursor(Cursor c) {
        ModelPlayHistory history = new ModelPlayHistory();
        history.setId(c.getInt(c.getColumnIndex("id")));
        history.setBookId(c.getInt(c.getColumnIndex("bookId")));
        history.setLastPlayChapterId(c.getInt(c.getColumnIndex("lastPlayChapterId")));
        history.setLastPlayChapterTitle(c.getString(c.getColumnIndex("lastPlayChapterTitle")));
        history.setLastPlayPos(c.getInt(c.getColumnIndex("lastPlayPos")));
        history.setLastPlayTime(c.getLong(c.getColumnIndex("lastPlayTime")));
        return history;
    }

    @Override
    public String setContentValues(ModelPlayHistory model, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        if (type == 1) {
            values.put("id", model.getId());
        }
        values.put("bookId", model.getBookId());
        values.put("lastPlayChapterId", model.getLastPlayChapterId());
        values.put("lastPlayPos", model.getLastPlayPos());
        values.put("lastPlayTime", model.getLastPlayTime());
        if (model.getLastPlayChapterTitle() != null) {
            values.put("lastPlayChapterTitle", model.getLastPlayChapterTitle());
        }
        return "";
    }

    /**
     * The history of an audio book, or null when it was never played.
     */
    public synchronized ModelPlayHistory getHistory(int bookId) {
        List<ModelPlayHistory> list = find(null, "bookId = ?", new String[]{String.valueOf(bookId)}, null, null, null, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * All histories, the most recently played first.
     */
    public synchronized List<ModelPlayHistory> getAllHistory() {
        return find(null, null, null, null, null, "lastPlayTime desc", null);
    }

    /**
     * Saves a history, keeping one row per book: the book's row is updated when there is one,
     * otherwise a row is added.
     */
    public synchronized void updateHistory(ModelPlayHistory history) {
        if (isExist("select id from TablePlayHistory where bookId = ?", new String[]{String.valueOf(history.getBookId())})) {
            update(history, "bookId");
        } else {
            insert(history);
        }
    }
}
