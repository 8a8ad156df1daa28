/*
 * Reads and writes EMChatMessage rows in the per-account database opened by EMChatMessageDBHelper,
 * using the application instance as context. getInstanceFromCursor and setContentValues supply the
 * field-to-column mapping that the BaseDaoImpl base class calls. The remaining methods are queries
 * built on the inherited find, plus one bulk SQL update of delivery state.
 */
package com.soltenor.ytnovel.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltenor.ytnovel.app.MyApp;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class EMChatMessageDao extends BaseDaoImpl<EMChatMessage> {

	public EMChatMessageDao(String appAccount, String account) {
		super(new EMChatMessageDBHelper(MyApp.mInstance, appAccount, account));
	}

	@Override
	public EMChatMessage getInstanceFromCursor(Cursor cursor) {
		EMChatMessage mb = new EMChatMessage();

		mb.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mb.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        mb.setSequence(cursor.getLong(cursor.getColumnIndex("sequence")));
        mb.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        mb.setDelivered(cursor.getInt(cursor.getColumnIndex("delivered")));
        mb.setContent(cursor.getString(cursor.getColumnIndex("content")));
        mb.setFromAccount(cursor.getString(cursor.getColumnIndex("fromAccount")));
        mb.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
        mb.setPacketId(cursor.getString(cursor.getColumnIndex("packetId")));
        mb.setToAccount(cursor.getString(cursor.getColumnIndex("toAccount")));

        // getColumnIndex returns -1 when the cursor lacks a column, so these three later-schema
        // fields stay null or 0 instead of failing.
        int index_localPath = cursor.getColumnIndex("localPath");
        if (index_localPath != -1) {
            mb.setLocalPath(cursor.getString(index_localPath));
        }
        int index_fileMd5 = cursor.getColumnIndex("fileMd5");
        if (index_fileMd5 != -1) {
            mb.setFileMd5(cursor.getString(index_fileMd5));
        }

        int index_withdraw = cursor.getColumnIndex("withdraw");
        if (index_withdraw != -1) {
            mb.setWithdraw(cursor.getInt(index_withdraw));
        }

		return mb;
	}

	@Override
	public String setContentValues(EMChatMessage mb, ContentValues cv,
			int type, int id) throws IllegalAccessException {
        // id is put only when the caller passes 1; otherwise the key is left out of cv.
        if (id == 1) {
            cv.put("id", mb.getId());
        }

        cv.put("version", mb.getVersion());
        cv.put("sequence", mb.getSequence());
        cv.put("timestamp", mb.getTimestamp());
        cv.put("delivered", mb.getDelivered());
        cv.put("withdraw", mb.getWithdraw());
        // Null strings are left out of cv instead of being written as NULL values.
        if (mb.getContent() != null) {
            cv.put("content", mb.getContent());
        }

        if (mb.getFromAccount() != null) {
            cv.put("fromAccount", mb.getFromAccount());
        }

        if (mb.getMsgType() != null) {
            cv.put("msgType", mb.getMsgType());
        }

        if (mb.getPacketId() != null) {
            cv.put("packetId", mb.getPacketId());
        }

        if (mb.getToAccount() != null) {
            cv.put("toAccount", mb.getToAccount());
        }

        if (mb.getLocalPath() != null) {
            cv.put("localPath", mb.getLocalPath());
        }

        if (mb.getFileMd5() != null) {
            cv.put("fileMd5", mb.getFileMd5());
        }

        return "";
	}

    /**
     * Pages backwards through history. A null msg yields the newest count messages; otherwise the
     * call returns the count messages strictly older than msg, oldest first. Example: with
     * timestamps 10, 20, 30, 40, msg at 40 and count 2, the query returns 30 then 20, and the
     * reversal gives [20, 30]. Rows that share msg's timestamp are skipped by the strict
     * comparison.
     */
    public List<EMChatMessage> loadMessage(EMChatMessage msg , int count) {
        List<EMChatMessage> ret = new ArrayList<EMChatMessage>();
        List<EMChatMessage> msgs;
        if (msg == null) {
            msgs = find(null, null, null, null, null,"timestamp desc","" + count);
        } else {
            msgs = find(null, "timestamp<" + msg.getTimestamp(), null, null, null, "timestamp desc", "" + count);
        }
        // query is newest first; reverse into chronological order
        for(EMChatMessage msg1 : msgs) {
            ret.add(0, msg1);
        }

        return ret;
    }

    /**
     * A null packetId returns null without querying. The value is bound as a parameter, and when
     * several rows match, the one with the highest id is returned.
     */
    public EMChatMessage loadMessageByPacketId(String packetId) {
        if (packetId == null) {
            return null;
        }

        List<EMChatMessage> msgs = find(null, "packetId=?",
                new String[]{packetId}, null, null,
                "id desc", null);
        if (msgs.size() == 0) {
            return null;
        } else {
            return msgs.get(0);
        }
    }

    /**
     * Returns the matching row with the highest id, or null when none matches.
     */
    public EMChatMessage loadMessageBySequence(long sequence) {
        List<EMChatMessage> msgs = find(null, "sequence=" + sequence,
                null, null, null,
                "id desc", null);
        if (msgs.size() == 0) {
            return null;
        } else {
            return msgs.get(0);
        }
    }

    public void updateAllMsgFailed() {
        // mark messages still sending (0) or failed to upload (2) as failed (-1)
        String sql = "update ChatMessage SET delivered=-1 where delivered=0 or delivered=2";
        execSql(sql, null);
    }


    /**
     * Returns true when at least one row has this sequence and false when none does.
     */
    public boolean checkIsExist(long sequence) {
        List<EMChatMessage> msgs = find(null, "sequence='"
                + sequence + "'", null, null,
                null, null, null);
        if (msgs.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
