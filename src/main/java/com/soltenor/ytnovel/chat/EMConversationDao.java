/*
 * Stores one row per chat conversation in the Conversation table, scoped by appAccount and matched
 * by the other user's userId, with chatType 0 used for one-to-one chats. getInstanceFromCursor and
 * setContentValues translate between rows and EMConversation beans for the inherited find, insert
 * and update calls. Messages go through an addConversation overload, which either inserts a new
 * row or overwrites the last-message fields of the existing one. The String overload also
 * refreshes the cached profile fields from the server no more than once per 24 hours. Unread
 * counts, pinning and withdrawn messages are changed with raw SQL updates on the same table.
 */
package com.soltenor.ytnovel.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EMConversationDao extends BaseDaoImpl<EMConversation> {

    /**
     * The database is opened through EMConversationDBHelper on MyApp.mInstance, so this relies on
     * the application instance being set before any DAO is built.
     */
    public EMConversationDao() {
        super(new EMConversationDBHelper(MyApp.mInstance));
    }

    @Override
    public EMConversation getInstanceFromCursor(Cursor cursor) {
        EMConversation bean = new EMConversation();
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setChatType(cursor.getInt(cursor.getColumnIndex("chatType")));
        bean.setAppAccount(cursor.getString(cursor.getColumnIndex("appAccount")));
        bean.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        bean.setUserHeadUrl(cursor.getString(cursor.getColumnIndex("userHeadUrl")));
        bean.setUserSex(cursor.getInt(cursor.getColumnIndex("userSex")));
        bean.setUserIsVip(cursor.getInt(cursor.getColumnIndex("userIsVip")));
        bean.setUserIsSigned(cursor.getInt(cursor.getColumnIndex("userIsSigned")));
        bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        bean.setLastMsgTime(cursor.getLong(cursor.getColumnIndex("lastMsgTime")));
        bean.setLastMsgType(cursor.getString(cursor.getColumnIndex("lastMsgType")));
        bean.setLastMsgContent(cursor.getString(cursor.getColumnIndex("lastMsgContent")));
        bean.setUnreadMsgCount(cursor.getInt(cursor.getColumnIndex("unreadMsgCount")));
        bean.setLastUpdateUserInfoTime(cursor.getLong(cursor.getColumnIndex("lastUpdateUserInfoTime")));

        // The last four columns are optional: when the cursor lacks one, the bean keeps its
        // default value instead of failing.
        int pos = cursor.getColumnIndex("isTop");
        if (pos != -1) {
            bean.setIsTop(cursor.getInt(pos));
        }
        pos = cursor.getColumnIndex("userSignLevel");
        if (pos != -1) {
            bean.setUserSignLevel(cursor.getInt(pos));
        }
        pos = cursor.getColumnIndex("userIsYVip");
        if (pos != -1) {
            bean.setUserIsYVip(cursor.getInt(pos));
        }
        pos = cursor.getColumnIndex("userIsTVip");
        if (pos != -1) {
            bean.setUserIsTVip(cursor.getInt(pos));
        }

        return bean;
    }

    @Override
    public String setContentValues(EMConversation bean, ContentValues values, int markMode, int genKeyValue) throws IllegalAccessException {
        // With genKeyValue equal to 1 the id is written explicitly; for any other value no id is
        // put into the values.
        if (genKeyValue == 1) {
            values.put("id", bean.getId());
        }
        values.put("chatType", bean.getChatType());
        values.put("userId", bean.getUserId());
        values.put("userSex", bean.getUserSex());

        // The three VIP flags are read from the bean as booleans and stored as 1 or 0.
        if (bean.isUserIsVip()) {
            values.put("userIsVip", 1);
        } else {
            values.put("userIsVip", 0);
        }

        if (bean.isUserIsYVip()) {
            values.put("userIsYVip", 1);
        } else {
            values.put("userIsYVip", 0);
        }

        if (bean.isUserIsTVip()) {
            values.put("userIsTVip", 1);
        } else {
            values.put("userIsTVip", 0);
        }

        values.put("userIsSigned", bean.getUserIsSigned());
        values.put("userSignLevel", bean.getUserSignLevel());
        values.put("lastMsgTime", bean.getLastMsgTime());
        values.put("unreadMsgCount", bean.getUnreadMsgCount());
        values.put("lastUpdateUserInfoTime", bean.getLastUpdateUserInfoTime());

        // Null strings are left out instead of being written as NULL, so an update keeps the
        // stored value of any text column whose bean field is null.
        if (bean.getAppAccount() != null) {
            values.put("appAccount", bean.getAppAccount());
        }
        if (bean.getUserHeadUrl() != null) {
            values.put("userHeadUrl", bean.getUserHeadUrl());
        }
        if (bean.getNickName() != null) {
            values.put("nickName", bean.getNickName());
        }
        if (bean.getLastMsgType() != null) {
            values.put("lastMsgType", bean.getLastMsgType());
        }
        if (bean.getLastMsgContent() != null) {
            values.put("lastMsgContent", bean.getLastMsgContent());
        }

        values.put("isTop", bean.getIsTop());
        return "";
    }

    /**
     * Pages the conversations of one account, newest first, at most count rows. With startTime
     * null the first page also puts pinned rows (higher isTop) ahead. For later pages pass the
     * last conversation already shown: only rows with an earlier lastMsgTime come back, ordered by
     * time alone. Example: count 20 and a last shown lastMsgTime of 5000 give the next 20 rows
     * with lastMsgTime below 5000.
     */
    public List<EMConversation> loadConversations(String toAccount, EMConversation startTime, int count) {
        List<EMConversation> conversationList = null;
        if (startTime == null) {
            conversationList = find(null, "appAccount=?", new String[]{String.valueOf(toAccount)}, null, null, "isTop desc,lastMsgTime desc", "" + count);
        } else {
            conversationList = find(null, "appAccount=? AND lastMsgTime<" + startTime.getLastMsgTime(), new String[]{String.valueOf(toAccount)}, null, null, "lastMsgTime desc", "" + count);
        }
        return conversationList;
    }

    /**
     * Returns the first row for the account and user, whatever its chatType, or null when none
     * exists.
     */
    public EMConversation loadConversation(String toAccount, String userId) {
        List<EMConversation> conversationList = find(null, "appAccount=? AND userId=?", new String[]{String.valueOf(toAccount), String.valueOf(userId)}, null, null, null, null);
        if (conversationList.size() > 0) {
            return conversationList.get(0);
        }
        return null;
    }

    /**
     * Inserts a new one-to-one conversation filled with the message and the given player's
     * profile. When one already exists, only its last message content, time and type are
     * overwritten, and the stored profile is left as it was.
     */
    public void addConversation(String toAccount, ModelPlayer player, EMChatMessage msg) {
        String signUserId = player.getId() + "";
        List<EMConversation> conversationList = find(null, "appAccount=? AND userId=? AND chatType=0", new String[]{String.valueOf(toAccount), signUserId}, null, null, null, null);
        if (conversationList == null || conversationList.size() == 0) {
            EMConversation conversation = new EMConversation();
            conversation.setAppAccount(toAccount);
            conversation.setUserId(Integer.valueOf(signUserId));
            conversation.setLastMsgContent(msg.getContent());
            conversation.setLastMsgTime(msg.getTimestamp());
            conversation.setLastMsgType(msg.getMsgType());

            conversation.setNickName(player.getNickName());
            conversation.setUserHeadUrl(player.getHeaderUrl());
            conversation.setUserSex(player.getSex());
            conversation.setUserIsVip(player.isVip() ? 1 : 0);
            conversation.setUserIsYVip(player.isYVip() ? 1 : 0);
            conversation.setUserIsTVip(player.isTVip() ? 1 : 0);
            conversation.setUserIsSigned(player.getIsSigned());
            conversation.setUserSignLevel(player.getSignLevel());

            insert(conversation);
        } else {
            EMConversation conversation = conversationList.get(0);
            conversation.setLastMsgContent(msg.getContent());
            conversation.setLastMsgTime(msg.getTimestamp());
            conversation.setLastMsgType(msg.getMsgType());
            update(conversation);
        }
    }

    /**
     * Does the same create-or-update as the player overload, but fetches the profile from the
     * server once the stored one is at least a day old. The HTTP request is executed
     * synchronously, so this must be called off Android's main thread. Returns the bean after any
     * changes.
     */
    public EMConversation addConversation(String toAccount, String signUserId, EMChatMessage msg) {
        boolean getUserInfo = false;
        List<EMConversation> conversationList = find(null, "appAccount=? AND userId=? AND chatType=0", new String[]{String.valueOf(toAccount), String.valueOf(signUserId)}, null, null, null, null);
        EMConversation conversation = null;
        if (conversationList == null || conversationList.size() == 0) {
            conversation = new EMConversation();
            conversation.setAppAccount(toAccount);
            conversation.setUserId(Integer.valueOf(signUserId));
            conversation.setLastMsgContent(msg.getContent());
            conversation.setLastMsgTime(msg.getTimestamp());
            conversation.setLastMsgType(msg.getMsgType());
            insert(conversation);
        } else {
            conversation = conversationList.get(0);
            conversation.setLastMsgContent(msg.getContent());
            conversation.setLastMsgTime(msg.getTimestamp());
            conversation.setLastMsgType(msg.getMsgType());
            // An existing row always needs an update to save the new last message. A new row was
            // already inserted, so it is written again only when the profile fetch succeeds.
            getUserInfo = true;
        }
        // refresh the cached user info at most once a day
        if (System.currentTimeMillis() - conversation.getLastUpdateUserInfoTime() >= 24 * 60 * 60 * 1000) {
            String url = ConstantsUtil.URL_BASE + "/BestNovel/v3/getPlayerByIdV1.php?playerId=" + signUserId;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            Call call = client.newCall(request);

            Response response = null;
            try {
                response = call.execute();
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                // Only a "SUCCESS" status is used; its value field holds the player as JSON,
                // parsed with Gson. Any network or parse exception is printed and leaves the
                // profile and its refresh time unchanged, so the next message tries again.
                if (jsonObject.getString("status").equals("SUCCESS")) {
                    Gson gson = new Gson();
                    String info = jsonObject.getString("value");
                    ModelPlayer player = gson.fromJson(info, ModelPlayer.class);
                    conversation.setNickName(player.getNickName());
                    conversation.setUserHeadUrl(player.getHeaderUrl());
                    conversation.setUserSex(player.getSex());
                    conversation.setUserIsVip(player.isVip() ? 1 : 0);
                    conversation.setUserIsYVip(player.isYVip() ? 1 : 0);
                    conversation.setUserIsTVip(player.isTVip() ? 1 : 0);
                    conversation.setUserIsSigned(player.getIsSigned());
                    conversation.setUserSignLevel(player.getSignLevel());

                    getUserInfo = true;
                    // The refresh time advances only on success. Example: 86,400,000 ms after this
                    // stamp, the next message triggers another fetch.
                    conversation.setLastUpdateUserInfoTime(System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getUserInfo) {
            update(conversation);
        }
        return conversation;
    }

    /**
     * With clean set, the user's unread count drops to 0. Otherwise a positive newcount is added,
     * so 3 unread plus a newcount of 2 gives 5, and a newcount of 0 or less changes nothing. The
     * account is bound as a parameter, while userId is written into the SQL text.
     */
    public void updateUnReadMsgCount(String toAccount, int userId, boolean clean, int newcount) {
        if (clean) {
            String sql = "update " + "Conversation" + " SET " + "unreadMsgCount" + "=0 where " +
                    "appAccount" + "=? AND " + "userId" + "=" + userId;
            execSql(sql, new Object[]{toAccount});
        } else if (newcount > 0) {
            String sql = "update " + "Conversation" + " SET " + "unreadMsgCount" + "=unreadMsgCount+" + newcount + " where " +
                    "appAccount" + "=? AND " + "userId" + "=" + userId;
            execSql(sql, new Object[]{toAccount});
        }
    }

    /**
     * Blanks lastMsgContent only while it still equals the withdrawn packet id, so a conversation
     * whose last message has since changed is left alone.
     */
    public void updateConversationLastMsgWhenWithdraw(String toAccount, String userId, String withdrawPacketId) {
        String sql = "update " + "Conversation" + " SET " + "lastMsgContent" + "='' where " +
                "appAccount" + "=? AND " + "userId" + "=? and lastMsgContent=?";
        execSql(sql, new Object[]{toAccount, userId, withdrawPacketId});
    }

    /**
     * Sets isTop to the given value; the first page of loadConversations sorts by isTop
     * descending, so larger values appear first.
     */
    public void updateConversationTop(String toAccount, int userId, int isTop) {
        String sql = "update " + "Conversation" + " SET " + "isTop" + "=" + isTop + " where " +
                "appAccount" + "=? AND " + "userId" + "=" + userId;
        execSql(sql, new Object[]{toAccount});
    }

    /**
     * Deletes the rows for this userId under every account and every chat type.
     */
    public void deleteConversation(int userId) {
        deleteByColumnName("userId", userId + "");
    }

    /**
     * Returns false when no account is bound. Otherwise it checks, with a limit of one row,
     * whether any conversation of the current account has an unread count above zero.
     */
    public boolean hasUnreadMsg() {
        if (BusinessUtil.isBindAccount() == false) {
            return false;
        }
        List<EMConversation> conversations = find(null, "unreadMsgCount>0 AND appAccount=?", new String[]{String.valueOf(UserManager.getInstance().getAccount())}, null, null, null, "1");
        if (conversations.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets the unread count of every conversation under the account.
     */
    public void clearUnReadMsgCount(String toAccount) {
        String sql = "update " + "Conversation" + " SET " + "unreadMsgCount" + "=0 where " +
                "appAccount" + "=?";
        execSql(sql, new Object[]{toAccount});
    }

    /**
     * Copies the player's profile into every one-to-one row with that user, across all accounts,
     * and stamps the refresh time. That stamp makes the String addConversation skip its server
     * fetch for the next 24 hours.
     */
    public void updateUserInfo(ModelPlayer player) {
        List<EMConversation> conversationList = find(null, "userId=" + player.getId() + " AND chatType=0", null, null, null, null, null);
        if (conversationList == null || conversationList.size() == 0) {
            return;
        }
        for (EMConversation conversation : conversationList) {
            conversation.setNickName(player.getNickName());
            conversation.setUserHeadUrl(player.getHeaderUrl());
            conversation.setUserSex(player.getSex());
            conversation.setUserIsVip(player.isVip() ? 1 : 0);
            conversation.setUserIsYVip(player.isYVip() ? 1 : 0);
            conversation.setUserIsTVip(player.isTVip() ? 1 : 0);
            conversation.setUserIsSigned(player.getIsSigned());
            conversation.setUserSignLevel(player.getSignLevel());
            conversation.setLastUpdateUserInfoTime(System.currentTimeMillis());
            update(conversation);
        }
    }
}
