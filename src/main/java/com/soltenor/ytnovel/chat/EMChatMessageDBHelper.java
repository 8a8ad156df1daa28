/*
 * Opens the SQLite database that holds chat messages for one app account and user account pair, at
 * schema version 3 with EMChatMessage as its entity. For example, "a" and "b" give the name
 * chat_message_a_b. onUpgrade adds the columns introduced after version 1. Each ALTER sits in its
 * own try block, so one failure is printed and the remaining steps still run.
 */
package com.soltenor.ytnovel.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.util.MyDBHelper;

public class EMChatMessageDBHelper extends MyDBHelper {

	private static final int DBVERSION = 3;

    private static final Class<?>[] clazz = {EMChatMessage.class};

	public EMChatMessageDBHelper(Context context, String appAccount, String account) {
		super(context, "chat_message_" + appAccount + "_" + account, null, DBVERSION,
                clazz);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 to 3 runs all three ALTERs; upgrading from 2 to 3 runs only the
        // withdraw one.
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL("ALTER TABLE ChatMessage ADD COLUMN localPath text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL("ALTER TABLE ChatMessage ADD COLUMN fileMd5 text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3 && newVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE ChatMessage ADD COLUMN withdraw integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
