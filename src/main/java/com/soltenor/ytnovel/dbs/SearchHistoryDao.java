/*
 * Keeps a search keyword history of at most 20 entries in the shared DBHelper database.
 * insertKeyword either refreshes the time of an existing keyword or inserts a new one. It then
 * trims the list read back through getSearchHistory, which orders entries by time with the newest
 * first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelSearchHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class SearchHistoryDao extends BaseDaoImpl<ModelSearchHistory> {
	private static SearchHistoryDao instance;

	public SearchHistoryDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	public static SearchHistoryDao getInstance() {
		synchronized (SearchHistoryDao.class) {
			if (instance == null) {
				synchronized (SearchHistoryDao.class) {
					instance = new SearchHistoryDao(new DBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}
	
	@Override
	public ModelSearchHistory getInstanceFromCursor(Cursor cursor) {
		ModelSearchHistory obj = new ModelSearchHistory();
		obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
		obj.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		obj.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
		return obj;
	}

	@Override
	public String setContentValues(ModelSearchHistory model,
			ContentValues values, int index, int mode)
			throws IllegalAccessException {
		if (mode == 1) {
			values.put("id", model.getId());
		}
		// The time is always written, because it drives the history order.
		values.put("time", model.getTime());
		if(model.getKeyword() != null){
			values.put("keyword", model.getKeyword());
		}
		return "";
	}

	public void insertKeyword(String keyword) {
		// Only the first match is used. A repeated keyword moves to the top because its time is
		// refreshed; it is not added again.
		List<ModelSearchHistory> histroy = find(null, " keyword = ? ", new String[] { String.valueOf(keyword) }, null, null, null, null);
		if(histroy.size() == 0){
			ModelSearchHistory dao = new ModelSearchHistory();
			dao.setKeyword(keyword);
			dao.setTime(System.currentTimeMillis());
			insert(dao);
		}else{
			ModelSearchHistory dao = histroy.get(0);
			dao.setTime(System.currentTimeMillis());
			update(dao);
		}
		// 最多保留 20 条，超出时删除最旧的一条
		List<ModelSearchHistory> historys2 = getSearchHistory();
		// Only one row is removed per call. With 21 entries, the last one in newest-first order,
		// which is the oldest, is deleted, leaving 20.
		if(historys2.size() > 20){
			delete(historys2.get(historys2.size() - 1).getId());
		}
	}
	
	public List<ModelSearchHistory> getSearchHistory(){
		return find(null, null, null, null, null, "time desc", null);
	}
}
