/*
 * Maps novels between the model object and database rows, and offers the novel-level queries.
 * updateNovel follows the same rule as the chapter DAO: localId 0 means insert, and a -1
 * lastUpdateTime copies the upload time. Otherwise the time is stamped only when the title, info
 * or author changes. loadAllNovels sorts by that time, so edited novels come first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelNovel;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class LocalNovelDao extends BaseDaoImpl<ModelNovel> {
    private static LocalNovelDao instance;

    public LocalNovelDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Creates the single shared instance lazily under the class lock, with a DBHelper built from
     * MyApp.mInstance.
     */
    public static LocalNovelDao getInstance() {
        synchronized (LocalNovelDao.class) {
            if (instance == null) {
                synchronized (LocalNovelDao.class) {
                    instance = new LocalNovelDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelNovel getInstanceFromCursor(Cursor cursor) {
        ModelNovel novel = new ModelNovel();
        // localId, lastUpdateTime, title and info are read without a presence check, so any query
        // mapped here must select them. Every query in this class selects all columns.
        novel.setLocalId(cursor.getInt(cursor.getColumnIndex("localId")));
        int id = cursor.getColumnIndex("remoteId");
        if (id != -1)
            novel.setRemoteId(cursor.getInt(id));
        novel.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
        id = cursor.getColumnIndex("lastUploadTime");
        if (id != -1)
            novel.setLastUploadTime(cursor.getLong(id));
        novel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        novel.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        id = cursor.getColumnIndex("publishId");
        if (id != -1)
            novel.setPublishId(cursor.getInt(id));
        id = cursor.getColumnIndex("author");
        if (id != -1)
            novel.setAuthor(cursor.getString(id));
        id = cursor.getColumnIndex("sequence");
        if (id != -1)
            novel.setSequence(cursor.getLong(id));
        return novel;
    }

    @Override
    public String setContentValues(ModelNovel novel, ContentValues value, int columns, int id) throws IllegalAccessException {
        // localId is put only when id is 1. A null title, author or info is left out of the
        // values.
        if (id == 1)
            value.put("localId", novel.getLocalId());
        value.put("remoteId", novel.getRemoteId());
        value.put("publishId", novel.getPublishId());
        value.put("lastUpdateTime", novel.getLastUpdateTime());
        value.put("lastUploadTime", novel.getLastUploadTime());
        value.put("sequence", novel.getSequence());
        if (novel.getTitle() != null)
            value.put("title", novel.getTitle());
        if (novel.getAuthor() != null)
            value.put("author", novel.getAuthor());
        if (novel.getInfo() != null)
            value.put("info", novel.getInfo());
        return "";
    }

    /**
     * 更新novel
     *
     * @param novel novel信息
     */
    public void updateNovel(ModelNovel novel) {
        // A new novel gets the upload time when lastUpdateTime is -1 and the current time
        // otherwise. The id returned by insert is stored as its localId.
        if (novel.getLocalId() == 0) {
            if (novel.getLastUpdateTime() == -1) {
                novel.setLastUpdateTime(novel.getLastUploadTime());
            } else {
                novel.setLastUpdateTime(System.currentTimeMillis());
            }
            novel.setLocalId((int) insert(novel));
        } else {
            ModelNovel old = loadNovel(novel.getLocalId());
            // Each flag is false only when a stored row exists and both values are null or equal.
            // If loadNovel returns null, all three flags become true.
            boolean infoChanged = !(old != null && old.getInfo() != null && novel.getInfo() != null && old.getInfo().equals(novel.getInfo())) && !(old != null && old.getInfo() == null && novel.getInfo() == null);
            boolean titleChanged = !(old != null && old.getTitle() != null && novel.getTitle() != null && old.getTitle().equals(novel.getTitle())) && !(old != null && old.getTitle() == null && novel.getTitle() == null);
            boolean authorChanged = !(old != null && old.getAuthor() != null && novel.getAuthor() != null && old.getAuthor().equals(novel.getAuthor())) && !(old != null && old.getAuthor() == null && novel.getAuthor() == null);

            // The -1 marker wins over any detected change. Otherwise only a change to the title,
            // info or author stamps the current time.
            if (novel.getLastUpdateTime() == -1) {
                novel.setLastUpdateTime(novel.getLastUploadTime());
            } else if (titleChanged || infoChanged || authorChanged) {
                novel.setLastUpdateTime(System.currentTimeMillis());
            }
            update(novel);
        }
    }

    /**
     * 判断是否是自己出版的书
     *
     * @param id publishId
     * @return true, 为出版书籍
     */
    public boolean isMyBook(int id) {
        // Runs a raw select on TableLocalNovel for the given publishId and passes the result to
        // isExist.
        return isExist("select * from TableLocalNovel where publishId = " + id, null);
    }

    /**
     * 本地库中是否有发布书籍
     *
     * @return true, 有发布书籍
     */
    public boolean hasPublishBook() {
        // Limits the query to one row, since only whether any novel has a publishId above 0
        // matters.
        return find(null, "publishId > 0", null, null, null, null, "1").size() > 0;
    }

    /**
     * 得到所有的小说
     *
     * @return novels
     */
    public List<ModelNovel> loadAllNovels() {
        // Newest lastUpdateTime first.
        return find(null, null, null, null, null, " lastUpdateTime DESC ", null);
    }

    /**
     * @return novel info
     */
    public ModelNovel loadNovel(int id) {
        // Returns the first novel with this localId, or null.
        List<ModelNovel> list = find(null, "localId=" + id, null, null, null, null, null);

        if (list != null && list.size() != 0)
            return list.get(0);
        return null;
    }
}
