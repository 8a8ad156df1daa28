/*
 * Stores one online book's chapter list in a database file of its own, opened through
 * OnlineBookDBHelper with the book id. getInstanceFromCursor and setContentValues map rows to
 * ModelOnlineChapter objects and back for the base DAO's find and insert. resetChapters replaces
 * the whole list and then keeps the book's chapter count in BookDao in step.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class OnlineBookChapterDao extends BaseDaoImpl<ModelOnlineChapter> {
	private int mBookId;

	public OnlineBookChapterDao(int book_id) {
		super(new OnlineBookDBHelper(MyApp.mInstance, book_id));
		mBookId = book_id;
	}

	/**
	 * 返回书籍所有的章节
	 */
	public synchronized List<ModelOnlineChapter> getBookChapters() {
		// Sorted by the sort column ascending, so chapters come back in sort order rather than
		// insertion order.
		return find(null, null, null, null, null, "sort asc", null);
	}

	/**
	 * 替换所有章节
	 * 
	 * @param chapters
	 */
	public synchronized void resetChapters(List<ModelOnlineChapter> chapters) {
		// Clearing first means chapters missing from the new list do not remain.
		deleteAllData();
		insert(chapters);
		ModelBook book = BookDao.getInstance().getBook(mBookId);
		if (book != null) {
			if (chapters.size() > 0) {
				// The stored count is only ever raised: with 10 recorded and 12 new chapters it
				// becomes 12, with 8 new it stays 10, and an empty list changes nothing.
				if (book.getChapterCount() < chapters.size()) {
					book.setChapterCount(chapters.size());
					BookDao.getInstance().update(book);
				}
			}
		}
	}

	@Override
	public ModelOnlineChapter getInstanceFromCursor(Cursor cursor) {
		ModelOnlineChapter obj = new ModelOnlineChapter();
		obj.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
		obj.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
		obj.setPublishTime(cursor.getLong(cursor.getColumnIndex("time")));
		obj.setChapter_name(cursor.getString(cursor.getColumnIndex("chapter_name")));
		obj.setNid(cursor.getString(cursor.getColumnIndex("nid")));
		obj.setSite(cursor.getString(cursor.getColumnIndex("site")));
		obj.setCtype(cursor.getString(cursor.getColumnIndex("ctype")));
		obj.setCurl(cursor.getString(cursor.getColumnIndex("curl")));
		{
			// The price, wordCount and updateTime columns come from OnlineBookDBHelper upgrades;
			// getColumnIndex gives -1 when a column is absent, so those fields keep their
			// defaults.
			int index = cursor.getColumnIndex("price");
			if(index != -1){
				obj.setPrice(cursor.getInt(index));
			}
		}
		{
			int index = cursor.getColumnIndex("wordCount");
			if(index != -1){
				obj.setWordCount(cursor.getInt(index));
			}
		}
		{
			int index = cursor.getColumnIndex("updateTime");
			if(index != -1){
				obj.setUpdateTime(cursor.getLong(index));
			}
		}
		return obj;
	}

	@Override
	public String setContentValues(ModelOnlineChapter model,
			ContentValues values, int index, int mode)
			throws IllegalAccessException {
		if (mode == 1) {
			values.put("id", model.getLocalId());
		}
		values.put("time", model.getPublishTime());
		values.put("updateTime", model.getUpdateTime());
		values.put("sort", model.getSort());
		values.put("price", model.getPrice());
		values.put("wordCount", model.getWordCount());
		// Null strings are left out of the values instead of being written.
		if(model.getNid() != null){
			values.put("nid", model.getNid());
		}
		if(model.getSite() != null){
			values.put("site", model.getSite());
		}
		if(model.getChapter_name() != null){
			values.put("chapter_name", model.getChapter_name());
		}
		if(model.getCtype() != null){
			values.put("ctype", model.getCtype());
		}
		if(model.getCurl() != null){
			values.put("curl", model.getCurl());
		}
		return "";
	}

}
