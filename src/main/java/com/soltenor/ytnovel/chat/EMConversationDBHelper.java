/*
 * Opens a single database named conversation.db at schema version 4, with EMConversation as its
 * entity. Unlike the chat message database, its name does not depend on any account. onUpgrade
 * adds each column introduced after version 1, so upgrading from 2 to 4 adds userSignLevel,
 * userIsYVip and userIsTVip but not isTop.
 */
package com.soltenor.ytnovel.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.util.MyDBHelper;

public class EMConversationDBHelper extends MyDBHelper {

	private static final String DBNAME = "conversation.db";

	private static final int DBVERSION = 4;

    private static final Class<?>[] clazz = {EMConversation.class};

	public EMConversationDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION,
                clazz);
	}


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL("ALTER TABLE Conversation ADD COLUMN isTop integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3 && newVersion >= 3) {
            try {
                db.execSQL("ALTER TABLE Conversation ADD COLUMN userSignLevel integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both columns share one try block, so if the first ALTER throws, the second is not
        // attempted.
        if (oldVersion < 4 && newVersion >= 4) {
            try {
                db.execSQL("ALTER TABLE Conversation ADD COLUMN userIsYVip integer");
                db.execSQL("ALTER TABLE Conversation ADD COLUMN userIsTVip integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
