/*
 * Keeps room passwords through a process-wide DAO built on CCDBHelper, mapping rows to
 * ModelRoomPassword by hand. A caller saves with updateObject, which inserts or updates. It reads
 * back the first row for a room with getObject and removes rows for a room with deleteHistory.
 */
package com.soltenor.ytnovel.compcodes.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPassword;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class RoomPasswordDao extends BaseDaoImpl<ModelRoomPassword> {

	private static RoomPasswordDao instance;

	/**
	 * The first call builds the DAO on a new CCDBHelper using the application context, and every
	 * later call returns that same instance.
	 */
	public static RoomPasswordDao getInstance() {
		synchronized (RoomPasswordDao.class) {
			if (instance == null) {
				synchronized (RoomPasswordDao.class) {
					instance = new RoomPasswordDao(new CCDBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	public RoomPasswordDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	@Override
	public ModelRoomPassword getInstanceFromCursor(Cursor cursor) {
		ModelRoomPassword model = new ModelRoomPassword();
		model.setId(cursor.getInt(cursor.getColumnIndex("id")));
		model.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));
		model.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		return model;
	}

	@Override
	public String setContentValues(ModelRoomPassword model, ContentValues vs, int type, int fromTag) throws IllegalAccessException {
		// The id is included only when fromTag is 1. The password is added only when it is
		// non-null, so a null password is never written to the values.
		if (fromTag == 1) {
			vs.put("id", model.getId());
		}
		vs.put("roomId", model.getRoomId());
		if (model.getPassword() != null) {
			vs.put("password", model.getPassword());
		}
		return "";
	}

	/**
	 * An id of 0 means the row is new, so it is inserted and its row id is stored on the model.
	 * Otherwise the existing row is updated.
	 */
	public void updateObject(ModelRoomPassword mch) {
		if (mch.getId() == 0) {
			mch.setId((int) this.insert(mch));
		} else {
			this.update(mch);
		}
	}

	/**
	 * This returns the first password row for the room, or null when there is none.
	 */
	public ModelRoomPassword getObject(int roomId) {
		StringBuilder sb = new StringBuilder();
		sb.append("roomId");
		sb.append("=");
		sb.append(roomId);
		List<ModelRoomPassword> lists = this.find(null, sb.toString(), null, null, null, null, null);
		if (lists == null || lists.size() == 0) {
			return null;
		}
		return lists.get(0);
	}

	/**
	 * This removes the rows whose roomId matches from the table named passwordHistory.
	 */
	public void deleteHistory(int roomId) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE");
		sb.append(" FROM ");
		sb.append("passwordHistory");
		sb.append(" WHERE ");
		sb.append("roomId");
		sb.append("=");
		sb.append(roomId);
		execSql(sb.toString(), null);
	}

}
