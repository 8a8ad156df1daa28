/*
 * Reads and writes ModelRecycle rows (id, title, content) in the shared DBHelper database through
 * a lazily created single instance. The two mapping methods convert between rows and models for
 * the base DAO. updateRecycle chooses between insert and update, and loadAll lists rows with the
 * highest id first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class RecycleDao extends BaseDaoImpl<ModelRecycle> {
	private static RecycleDao instance;

	public RecycleDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	public static RecycleDao getInstance() {
		synchronized (RecycleDao.class) {
			if (instance == null) {
				synchronized (RecycleDao.class) {
					instance = new RecycleDao(new DBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	@Override
	public ModelRecycle getInstanceFromCursor(Cursor cursor) {
		ModelRecycle obj = new ModelRecycle();
		obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
		obj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		{
			// If the cursor has no content column, getColumnIndex gives -1 and content stays
			// unset.
			int index = cursor.getColumnIndex("content");
			if (index != -1) {
				obj.setContent(cursor.getString(index));
			}
		}
		return obj;
	}

	/**
	 * 更新废稿
	 * 
	 * @param dao
	 */
	public void updateRecycle(ModelRecycle dao) {
		// An id of 0 marks a record not yet saved, so it is inserted; any other id updates the
		// existing row.
		if (dao.getId() == 0) {
			insert(dao);
		} else {
			update(dao);
		}
	}

	@Override
	public String setContentValues(ModelRecycle model, ContentValues values,
			int index, int mode) throws IllegalAccessException {
		if (mode == 1) {
			values.put("id", model.getId());
		}
		// A null title or content is left out of the values rather than written.
		if (model.getTitle() != null) {
			values.put("title", model.getTitle());
		}
		if (model.getContent() != null) {
			values.put("content", model.getContent());
		}
		return "";
	}

	public List<ModelRecycle> loadAll() {
		return find(null, null, null, null, null, "id DESC", null);
	}

}
