/*
 * Stores the local user records (id, openId, nick name) and maps them to and from the model. Reads
 * and deletes lock the shared DAO instance, so these two calls on the singleton do not overlap.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class LocalUserDao extends BaseDaoImpl<ModelLocalUser> {
    private static LocalUserDao instance;

    public LocalUserDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Creates the single shared instance on the first call, under the class lock, with a DBHelper
     * built from MyApp.mInstance.
     */
    public static LocalUserDao getInstance() {
        synchronized (LocalUserDao.class) {
            if (instance == null) {
                synchronized (LocalUserDao.class) {
                    instance = new LocalUserDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelLocalUser getInstanceFromCursor(Cursor cursor) {
        ModelLocalUser user = new ModelLocalUser();
        // All three columns are read without a presence check, so queries must select them all.
        user.setId(cursor.getInt(cursor.getColumnIndex("id")));
        user.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
        user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        return user;
    }

    @Override
    public String setContentValues(ModelLocalUser modelLocalUser, ContentValues value, int columns, int id) throws IllegalAccessException {
        // id is put only when the id argument is 1. openId and nickName are always put, even when
        // null.
        if (id == 1)
            value.put("id",modelLocalUser.getId());
        value.put("openId",modelLocalUser.getOpenId());
        value.put("nickName",modelLocalUser.getNickName());
        return "";
    }

    /**
     * 读取本地用户信息
     *
     * @return user
     */
    synchronized public List<ModelLocalUser> getLocalUsers() {
        // Loads every user row, all columns, in no set order.
        return find(null,null,null,null,null,null,null);
    }

    /**
     * 删除用户信息
     *
     * @param openId open id
     */
    synchronized public void deleteUser(String openId) {
        // A null openId returns at once and deletes nothing. Any other value is passed with the
        // column name to deleteByColumnName.
        if (openId == null)
            return;
        deleteByColumnName("openId", openId);
    }
}
