/*
 * Saves topic drafts as ModelTopicDraft rows, each holding an id and content, in the shared
 * DBHelper database, reached through a lazily created single instance. updateDraft chooses between
 * insert and update, and loadAll lists drafts with the highest id first.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class TopicDraftDao extends BaseDaoImpl<ModelTopicDraft> {
	private static TopicDraftDao instance;

	public TopicDraftDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	public static TopicDraftDao getInstance() {
		synchronized (TopicDraftDao.class) {
			if (instance == null) {
				synchronized (TopicDraftDao.class) {
					instance = new TopicDraftDao(new DBHelper(
							MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	@Override
	public ModelTopicDraft getInstanceFromCursor(Cursor cursor) {
		ModelTopicDraft obj = new ModelTopicDraft();
		obj.setId(cursor.getInt(cursor.getColumnIndex("id")));
		{
			// If the cursor has no content column, getColumnIndex returns -1 and the draft's
			// content stays unset.
			int index = cursor.getColumnIndex("content");
			if (index != -1) {
				obj.setContent(cursor.getString(index));
			}
		}
		return obj;
	}

	/**
	 * 更新草稿
	 * 
	 * @param dao
	 */
	public void updateDraft(ModelTopicDraft dao) {
		// An id of 0 means the draft has never been stored, so it is inserted; otherwise the
		// existing row is updated.
		if (dao.getId() == 0) {
			insert(dao);
		} else {
			update(dao);
		}
	}

	@Override
	public String setContentValues(ModelTopicDraft model,
			ContentValues values, int index, int mode)
			throws IllegalAccessException {
		if (mode == 1) {
			values.put("id", model.getId());
		}
		if (model.getContent() != null) {
			values.put("content", model.getContent());
		}
		return "";
	}

	public List<ModelTopicDraft> loadAll() {
		return find(null, null, null, null, null, "id DESC", null);
	}
}
