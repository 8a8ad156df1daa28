/*
 * Opens the per-book chapter database named after the book id, with ModelOnlineChapter as its
 * table class, and upgrades older files by adding columns to the chapter table.
 */
package com.soltenor.ytnovel.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class OnlineBookDBHelper extends MyDBHelper {
	private static final int DBVERSION = 3;
	private static final Class<?>[] clazz = new Class<?>[] {
			ModelOnlineChapter.class };

	public OnlineBookDBHelper(Context context, int book_id) {
		super(context, "book_chapter_" + book_id, null, DBVERSION, clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each step checks its own version range, so an upgrade from 1 to 3 runs both. Every ALTER
		// has its own try, so if one fails, for instance because the column already exists, the
		// rest still run.
		if (oldVersion < 2 && newVersion >= 2) {
			try {
				database.execSQL("ALTER TABLE chapter ADD COLUMN price integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				database.execSQL("ALTER TABLE chapter ADD COLUMN wordCount integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 3 && newVersion >= 3) {
			try {
				database.execSQL("ALTER TABLE chapter ADD COLUMN updateTime BIGINT");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
