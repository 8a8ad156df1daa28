/*
 * Maps diary rows to ModelDiary objects and back for the base DAO, which calls
 * getInstanceFromCursor and setContentValues. One shared instance is built lazily on DiaryDBHelper
 * with the app context. updateDiary inserts or updates depending on whether localId is still 0,
 * loadAllDiary lists entries newest first without their info column, and loadDiary fetches one
 * full entry by id.
 */
package com.soltenor.ytnovel.diary;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class DiaryDao extends BaseDaoImpl<ModelDiary> {

    private static DiaryDao instance;

    public DiaryDao(SQLiteOpenHelper mSQLiteOpenHelper) {
        super(mSQLiteOpenHelper);
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from each
     * building a DAO.
     */
    public static DiaryDao getInstance() {
        if (null == instance)
            synchronized (DiaryDao.class) {
                if (null == instance)
                    instance = new DiaryDao(new DiaryDBHelper(MyApp.mInstance));
            }
        return instance;
    }

    @Override
    public ModelDiary getInstanceFromCursor(Cursor cursor) {
        ModelDiary mModelNovel = new ModelDiary();
        mModelNovel.setLocalId(cursor.getInt(cursor.getColumnIndex("localId")));
        mModelNovel.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
        mModelNovel.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        int index;
        // title and info are read only if their columns are in the cursor, because loadAllDiary
        // does not select info; getColumnIndex returns -1 for a missing column and the field stays
        // unset.
        if ((index = cursor.getColumnIndex("title")) != -1) {
            mModelNovel.setTitle(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("info")) != -1) {
            mModelNovel.setInfo(cursor.getString(index));
        }
        return mModelNovel;
    }

    @Override
    public String setContentValues(ModelDiary instance, ContentValues cv, int keyId, int softDeleteKeyValue)
            throws IllegalAccessException {
        // localId goes into the values only when softDeleteKeyValue is 1.
        if (softDeleteKeyValue == 1) {
            cv.put("localId", instance.getLocalId());
        }
        cv.put("lastUpdateTime", instance.getLastUpdateTime());
        cv.put("createTime", instance.getCreateTime());
        if (instance.getTitle() != null) {
            cv.put("title", instance.getTitle());
        }
        if (instance.getInfo() != null) {
            cv.put("info", instance.getInfo());
        }
        return "";
    }

    public void updateDiary(ModelDiary diary) {
        // A localId of 0 means the diary was never saved; storing the inserted row id back on the
        // object makes the next call an update instead of a second insert.
        if (diary.getLocalId() == 0) {
            diary.setLocalId((int) insert(diary));
        } else
            update(diary);
    }

    public List<ModelDiary> loadAllDiary() {
        return find(new String[]{
                        "localId",
                        "title",
                        "createTime",
                        "lastUpdateTime"
                }, null, null, null,
                null, " createTime DESC ", null);
    }

    public ModelDiary loadDiary(int localId) {
        List<ModelDiary> list = find(null, "localId=" + localId, null, null, null, null,
                null);
        // No matching row, for example loadDiary(7) with no row 7, gives null.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

}
