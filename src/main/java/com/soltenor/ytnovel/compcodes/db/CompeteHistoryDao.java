/*
 * Reads and writes competition history rows in the competeHistory table through a process-wide DAO
 * built on CCDBHelper. Rows are mapped to and from ModelCompeteHistory by hand. They are looked up
 * by chapter and novel or by room, and removed the same ways. SQL strings are built by appending
 * int arguments, so no quoting is needed.
 */
package com.soltenor.ytnovel.compcodes.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class CompeteHistoryDao extends BaseDaoImpl<ModelCompeteHistory> {

	private static CompeteHistoryDao instance;

	/**
	 * On the first call this creates the DAO, backed by a new CCDBHelper on the application
	 * context, and later calls return that same object. The class lock keeps two threads from both
	 * creating it.
	 */
	public static CompeteHistoryDao getInstance() {
		synchronized (CompeteHistoryDao.class) {
			if (instance == null) {
				synchronized (CompeteHistoryDao.class) {
					instance = new CompeteHistoryDao(new CCDBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	public CompeteHistoryDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	@Override
	public ModelCompeteHistory getInstanceFromCursor(Cursor cursor) {
		ModelCompeteHistory model = new ModelCompeteHistory();
		model.setId(cursor.getInt(cursor.getColumnIndex("id")));
		model.setNovelId(cursor.getInt(cursor.getColumnIndex("novelId")));
		model.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
		model.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));
		model.setMyState(cursor.getInt(cursor.getColumnIndex("myState")));
		model.setRoomState(cursor.getInt(cursor.getColumnIndex("roomState")));
		model.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		// getColumnIndex returns -1 when the cursor has no preWordCount column. In that case the
		// setter is skipped and the model keeps its default value.
		int preWordCountIndex = cursor.getColumnIndex("preWordCount");
		if (preWordCountIndex != -1) {
			model.setPreWordCount(cursor.getInt(preWordCountIndex));
		}
		return model;
	}

	@Override
	public String setContentValues(ModelCompeteHistory model, ContentValues vs, int type, int fromTag) throws IllegalAccessException {
		// The id column is written only when fromTag is 1. For any other tag the values leave id
		// out. All other columns are always written.
		if (fromTag == 1) {
			vs.put("id", model.getId());
		}
		vs.put("novelId", model.getNovelId());
		vs.put("chapterId", model.getChapterId());
		vs.put("roomId", model.getRoomId());
		vs.put("myState", model.getMyState());
		vs.put("roomState", model.getRoomState());
		vs.put("userId", model.getUserId());
		vs.put("preWordCount", model.getPreWordCount());
		return "";
	}

	/**
	 * An id of 0 marks a row that has not been stored yet, so it is inserted and the returned row
	 * id, cast to int, is written back onto the model. Any other id updates the existing row.
	 */
	public void updateObject(ModelCompeteHistory mch) {
		if (mch.getId() == 0) {
			mch.setId((int) this.insert(mch));
		} else {
			this.update(mch);
		}
	}

	/**
	 * This updates only the row for the given room, novel and chapter. For example, (500, 7, 3,
	 * 12) builds "UPDATE competeHistory SET preWordCount=500 WHERE roomId=12 AND novelId=3 AND
	 * chapterId=7".
	 */
	public void updatePreWordCount(int preWordCount, int chapterId, int novelId, int roomId) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append("competeHistory");
		sb.append(" SET ");
		sb.append("preWordCount");
		sb.append("=");
		sb.append(preWordCount);
		sb.append(" WHERE ");
		sb.append("roomId");
		sb.append("=");
		sb.append(roomId);
		sb.append(" AND ");
		sb.append("novelId");
		sb.append("=");
		sb.append(novelId);
		sb.append(" AND ");
		sb.append("chapterId");
		sb.append("=");
		sb.append(chapterId);
		execSql(sb.toString(), null);
	}

	/**
	 * This returns the first row matching both chapter and novel, or null when find returns null
	 * or an empty list. The argument order is chapter then novel, which is the reverse of
	 * deleteHistory(int, int).
	 */
	public ModelCompeteHistory getObject(int chapterId, int novelId) {
		StringBuilder sb = new StringBuilder();
		sb.append("chapterId");
		sb.append("=");
		sb.append(chapterId);
		sb.append(" AND ");
		sb.append("novelId");
		sb.append("=");
		sb.append(novelId);
		List<ModelCompeteHistory> lists = this.find(null, sb.toString(), null, null, null, null, null);
		if (lists == null || lists.size() == 0) {
			return null;
		}
		return lists.get(0);
	}

	/**
	 * The argument order here is novel then chapter. This deletes every history row for that
	 * chapter of that novel.
	 */
	public void deleteHistory(int novelId, int chapterId) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE");
		sb.append(" FROM ");
		sb.append("competeHistory");
		sb.append(" WHERE ");
		sb.append("chapterId");
		sb.append("=");
		sb.append(chapterId);
		sb.append(" AND ");
		sb.append("novelId");
		sb.append("=");
		sb.append(novelId);
		execSql(sb.toString(), null);
	}

	/**
	 * This deletes every history row recorded for the room.
	 */
	public void deleteHistory(int roomId) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE");
		sb.append(" FROM ");
		sb.append("competeHistory");
		sb.append(" WHERE ");
		sb.append("roomId");
		sb.append("=");
		sb.append(roomId);
		execSql(sb.toString(), null);
	}

	/**
	 * This returns the first row for the room, or null when nothing matches.
	 */
	public ModelCompeteHistory getObject(int roomId) {
		StringBuilder sb = new StringBuilder();
		sb.append("roomId");
		sb.append("=");
		sb.append(roomId);
		List<ModelCompeteHistory> lists = this.find(null, sb.toString(), null, null, null, null, null);
		if (lists == null || lists.size() == 0) {
			return null;
		}
		return lists.get(0);
	}

}
