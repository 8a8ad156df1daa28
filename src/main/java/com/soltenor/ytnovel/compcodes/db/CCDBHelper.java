/*
 * Records per-chapter competition history and per-room passwords in one SQLite file, with
 * version-by-version schema upgrades for installs made under older versions. The two model classes
 * are handed to the superclass constructor together with the file name and version.
 */
package com.soltenor.ytnovel.compcodes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPassword;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;

public class CCDBHelper extends MyDBHelper {

	private static final String DB_NAME = "competeCode.db";

	private static final int DB_VERSION = 4;

	private static final Class<?>[] clazz = { ModelCompeteHistory.class, ModelRoomPassword.class };

	public CCDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION, clazz);
	}

	/**
	 * Each step runs only when the upgrade crosses its version, so going from 2 to 4 runs both
	 * steps and going from 3 to 4 runs only the ALTER. Failures are printed and swallowed, so a
	 * later step still runs even if an earlier one threw.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3 && newVersion >= 3) {
			try {
				TableHelper.createTable(db, ModelRoomPassword.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 4 && newVersion >= 4) {
			try {
				db.execSQL("ALTER TABLE competeHistory ADD COLUMN preWordCount integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
