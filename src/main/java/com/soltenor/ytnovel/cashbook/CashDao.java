/*
 * Stores ModelCashData records in the cash database through BaseDaoImpl, converting each record to
 * and from a row by column name, with mustPay kept as 1 or 0. Callers get the shared instance from
 * getInstance, save with updateCashData, and read either all records or a date range.
 */
package com.soltenor.ytnovel.cashbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class CashDao extends BaseDaoImpl<ModelCashData> {

    private static CashDao instance;

    public CashDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The lock ensures that concurrent first calls build only one instance, which is created on
     * MyApp.mInstance rather than on any caller's context.
     */
    public static CashDao getInstance() {
        synchronized (CashDao.class) {
            if (instance == null) {
                instance = new CashDao(new CashDBHelper(MyApp.mInstance));
            }
        }
        return instance;
    }

    @Override
    public ModelCashData getInstanceFromCursor(Cursor cursor) {
        ModelCashData modelCashData = new ModelCashData();
        modelCashData.setId(cursor.getInt(cursor.getColumnIndex("id")));
        modelCashData.setMoney(cursor.getDouble(cursor.getColumnIndex("money")));
        modelCashData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        modelCashData.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        modelCashData.setType(cursor.getInt(cursor.getColumnIndex("type")));
        modelCashData.setMustPay(cursor.getInt(cursor.getColumnIndex("mustPay")) == 1);
        
        return modelCashData;
    }

    @Override
    public String setContentValues(ModelCashData modelCashData,
            ContentValues cv, int dbVersion, int action)
            throws IllegalAccessException {
        
        // The id column is written only when action is 1; otherwise it is left out of the values.
        if (action == 1) {
            cv.put("id", modelCashData.getId());  
        }
        cv.put("money", modelCashData.getMoney());
        cv.put("description", modelCashData.getDescription());
        cv.put("date", modelCashData.getDate());
        cv.put("type", modelCashData.getType());
        cv.put("mustPay", modelCashData.getMustPay() ? 1 : 0); 
        
        return "";
    }

    public void updateCashData(ModelCashData data) {
        // An id of 0 marks a record not yet stored: it is inserted and the returned row id is
        // written back, so a later call updates that row.
        if (data.getId() == 0) {
            int id = (int) insert(data);
            data.setId(id);
        }
        else {
            update(data);
        }
    }

    public List<ModelCashData> loadAllCash() {
        String orderBy = " id DESC ";
        return find(null, null, null, null, null, orderBy, null);
    }

    public List<ModelCashData> loadCash(long s, long e) {
        // Both bounds are inclusive, matching the 00:00:00.000 to 23:59:59.999 range built in
        // ActivityRecordList. Records on the same date come out with the highest id first.
        String condition = "date>=" + s + " and date<=" + e;
        String orderByCondition = "date desc, id DESC ";
        return find(null, condition, null, null, null, orderByCondition, null);
    }
}
