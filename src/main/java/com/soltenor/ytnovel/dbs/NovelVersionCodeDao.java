/*
 * Keeps one version number for each remote novel id. updateNovelVersionCode looks up the record by
 * novelRemoteId, then updates it or inserts a new one. getNovelVersionCode reads it back and
 * returns 0 when no record exists, so 0 also means never recorded. Rows map to the model through
 * getInstanceFromCursor and back through setContentValues.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelNovelVersionCode;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class NovelVersionCodeDao extends BaseDaoImpl<ModelNovelVersionCode> {
    private static NovelVersionCodeDao instance;

    public NovelVersionCodeDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Creates the single shared instance lazily under the class lock, with a DBHelper built from
     * MyApp.mInstance.
     */
    public static NovelVersionCodeDao getInstance() {
        synchronized (NovelVersionCodeDao.class) {
            if (instance == null) {
                synchronized (NovelVersionCodeDao.class) {
                    instance = new NovelVersionCodeDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelNovelVersionCode getInstanceFromCursor(Cursor cursor) {
        ModelNovelVersionCode code = new ModelNovelVersionCode();
        // All three columns are read without a presence check, so queries must select them. The
        // lookup here selects all columns.
        code.setLocalId(cursor.getInt(cursor.getColumnIndex("localId")));
        code.setNovelRemoteId(cursor.getInt(cursor.getColumnIndex("novelRemoteId")));
        code.setNovelVersionCode(cursor.getInt(cursor.getColumnIndex("novelVersionCode")));
        return code;
    }

    @Override
    public String setContentValues(ModelNovelVersionCode code, ContentValues value, int columns, int id) throws IllegalAccessException {
        // localId is put only when id is 1, while the remote id and version are always put.
        if (id == 1)
            value.put("localId", code.getLocalId());
        value.put("novelRemoteId", code.getNovelRemoteId());
        value.put("novelVersionCode", code.getNovelVersionCode());
        return "";
    }

    /**
     * 更新novel的记录
     *
     * @param novelRemoteId novel的remoteid
     * @param code          versionCode
     */
    public void updateNovelVersionCode(int novelRemoteId, int code) {
        // Uses getNovelVersionCodeObj to choose the path. An existing record keeps its localId and
        // only its version changes.
        ModelNovelVersionCode versionCode = this.getNovelVersionCodeObj(novelRemoteId);
        if (versionCode != null) {
            versionCode.setNovelVersionCode(code);
            update(versionCode);
        } else {
            // A new record sets only the remote id and the version, and leaves localId at the
            // model's default.
            ModelNovelVersionCode versionCode1 = new ModelNovelVersionCode();
            versionCode1.setNovelVersionCode(code);
            versionCode1.setNovelRemoteId(novelRemoteId);
            insert(versionCode1);
        }
    }

    public ModelNovelVersionCode getNovelVersionCodeObj(int novelRemoteId) {
        // Returns the first record for this remote id, or null when none exists.
        List<ModelNovelVersionCode> versionCodes = find(null, "novelRemoteId=" + novelRemoteId, null, null, null, null, null);

        if (versionCodes == null || versionCodes.size() == 0)
            return null;

        return versionCodes.get(0);
    }

    public int getNovelVersionCode(int novelRemoteId) {
        ModelNovelVersionCode versionCode = getNovelVersionCodeObj(novelRemoteId);
        if (versionCode != null) {
            return versionCode.getNovelVersionCode();
        }
        // For example, a novel never passed to updateNovelVersionCode reads back as 0.
        return 0;
    }
}
