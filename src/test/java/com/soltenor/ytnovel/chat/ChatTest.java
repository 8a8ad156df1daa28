/*
 * Tests private chat between the signed-in user (10001) and the author 东篱 (10003): opening a chat
 * from the community page, sending and getting the ack, and receiving messages over MIMC through
 * MIMCUser.deliverMessage. Messages live in a per-peer message DAO and conversations in a
 * conversation DAO, both reached through UserManager, and the assertions read those stores
 * directly. Other tests cover pinning, marking read and deleting a conversation, withdrawing,
 * reporting and clearing, a refused IM token, the server-side history, and notifications for
 * messages that arrive while the chat is closed.
 */
package com.soltenor.ytnovel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityMessageCenter;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.activity.ActivityServerImChatDetail;
import com.soltenor.ytnovel.activity.ActivityServerImConversation;
import com.soltenor.ytnovel.activity.ActivitySnsNew;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ChatTest extends SnsTestBase {

    /**
     * The going-online step depends on the token from this endpoint. One test makes it fail to
     * keep the chat offline.
     */
    private static final String MIMC_TOKEN = "/BestNovel/v3/getMimcToken.php";

    /** 社区 ▸ an author's avatar ▸ 私信: the chat with player 10003 (东篱). */
    private ActivityChatDetail openChat() {
        ActivitySnsNew sns = openSns();
        // The row of the post by 青柠 in the all-posts list holds 东篱's avatar. Tapping it opens that
        // author's home page, which is where the chat button is.
        row((ListView) field(sns, "mAllListView"), "青柠").findViewById(R.id.ivHead).performClick();
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        ActivityPlayerHomePage home = next(sns, ActivityPlayerHomePage.class);
        click(home, R.id.btnChat);
        return next(home, ActivityChatDetail.class);
    }

    private void send(ActivityChatDetail chat, String text) {
        ((EditText) chat.findViewById(R.id.etContent)).setText(text);
        click(chat, R.id.btnSend);
    }

    private List<EMChatMessage> stored() {
        // Reads back at most 40 of the messages stored for peer 10003.
        return UserManager.getInstance().getMessageDao("10003").loadMessage(null, 40);
    }

    /** 我的 ▸ 消息 ▸ 私信: the conversations kept on this device. */
    private ActivityMessageCenter openConversations() {
        // Tab 4 holds the page with the message entry.
        main.getTabHost().setCurrentTab(4);
        idle();
        Activity mine = main.getCurrentActivity();
        // The page's views are laid out before the click on llMessage is performed.
        layout(mine.getWindow().getDecorView());
        mine.findViewById(R.id.llMessage).performClick();
        idle();
        ActivityMessageCenter center = next(mine, ActivityMessageCenter.class);
        click(center, R.id.rlImMsg);
        return center;
    }

    /** A message from 东篱 (10003) to the user, arriving over IM. */
    private static MIMCMessage incoming(long sequence, String text) {
        // The payload is the JSON shape the app decodes: version 2, a TEXT type and the text
        // itself as content.
        String payload = "{\"version\":2,\"msgType\":\"TEXT\",\"content\":\"" + text + "\"}";
        // The sequence appears both in the packet id and as the sequence, so delivering the same
        // sequence twice counts as the same message. The sender is 10003 and the receiver 10001.
        return new MIMCMessage("p" + sequence, sequence, "10003", null, "10001", null,
                payload.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
    }

    @Test
    public void sendAPrivateMessageAndSeeItDelivered() {
        ActivityChatDetail chat = openChat();
        // chat goes online once the token for this user comes from the server
        waitUntil(() -> chat.findViewById(R.id.tvOfflineState).getVisibility() == View.GONE);
        assertEquals("open10001", request(MIMC_TOKEN).params.get("openId"));
        send(chat, "你好，新书什么时候开？");
        waitShown(chat, "你好，新书什么时候开？");
        List<EMChatMessage> messages = stored();
        assertEquals(1, messages.size());
        // One stored message, with its text and its TEXT type, is written once on sending, before
        // any ack.
        assertEquals("你好，新书什么时候开？", messages.get(0).getContent());
        assertEquals("TEXT", messages.get(0).getMsgType());
        // the server's ack marks it delivered
        waitUntil(() -> stored().get(0).getDelivered() == 1);
        // The ack brings a sequence above zero with it, as well as the delivered flag.
        assertTrue(stored().get(0).getSequence() > 0);
    }

    @Test
    public void conversationListPinsMarksReadAndDeletes() {
        ActivityChatDetail chat = openChat();
        send(chat, "你好，新书什么时候开？");
        MIMCUser.deliverMessage(incoming(1001, "下个月就开"));
        idle();
        ActivityMessageCenter center = openConversations();
        ListView list = (ListView) field(center, "mImMsgListView");
        waitShown(center, "东篱");
        // The conversation row shows the latest message, the incoming one, and 东篱's name is looked
        // up by player id.
        assertTrue(shown(center).contains("下个月就开"));
        assertEquals("10003", request("/BestNovel/v3/getPlayerByIdV1.php").params.get("playerId"));
        longClickRow(list, "东篱");
        clickInDialog("置顶");
        String account = UserManager.getInstance().getAccount();
        assertEquals(1, UserManager.getInstance().getConversationDao().loadConversation(account, "10003").getIsTop());
        click(center, R.id.btnRight); // 标记已读
        // btnRight marks everything read, bringing the unread count for 10003 back to zero.
        assertEquals(0, UserManager.getInstance().getConversationDao().loadConversation(account, "10003").getUnreadMsgCount());
        clickRow(list, "东篱");
        ActivityChatDetail again = next(center, ActivityChatDetail.class);
        waitShown(again, "下个月就开");
        longClickRow(list, "东篱");
        clickInDialog("删除");
        clickInDialog("确定");
        assertNull(UserManager.getInstance().getConversationDao().loadConversation(account, "10003"));
        // Deleting a conversation also removes its stored messages.
        assertEquals(0, stored().size());
    }

    @Test
    public void messageAndConversationActions() {
        ActivityChatDetail chat = openChat();
        send(chat, "这句发错了");
        waitUntil(() -> stored().get(0).getDelivered() == 1);
        // a message of one's own, under two minutes old, can be withdrawn
        View bubble = row((ListView) chat.findViewById(R.id.listView), "这句发错了").findViewById(R.id.tvChatContentS);
        bubble.performLongClick();
        idle();
        clickInDialog("撤回");
        waitUntil(() -> stored().get(0).getWithdraw() == 1);
        waitShown(chat, "你撤回了一条消息");
        // the more menu: report, then clear the history
        click(chat, R.id.ivMore);
        clickInDialog("举报");
        android.app.Dialog report = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // ll1 picks a report reason and buttonTwo submits the report. The success text then
        // arrives in a dialog once the report request answers.
        report.findViewById(R.id.ll1).performClick();
        report.findViewById(R.id.buttonTwo).performClick();
        idle();
        waitUntil(() -> dialogText().contains("举报成功，我们会尽快处理"));
        assertTrue(request("/BestNovel/v3/reportUser.php").toString().contains("10003"));
        clickInDialog("知道了");
        click(chat, R.id.ivMore);
        clickInDialog("清空聊天记录");
        clickInDialog("确定");
        // Clearing the history empties the message store for this peer.
        assertEquals(0, stored().size());
    }

    @Test
    public void tokenRefusedByTheServerKeepsChatOffline() {
        server.setFailed(MIMC_TOKEN, "你的账号已在其他设备登录");
        ActivityChatDetail chat = openChat();
        // Waits until the token request has been made, so the failure reply is the one being
        // handled.
        request(MIMC_TOKEN);
        waitUntil(() -> UserManager.getInstance().getLoginFailedMsg() != null);
        send(chat, "在吗");
        // Sending while the token is refused shows the server's message, keeps the offline bar and
        // stores nothing.
        assertTrue(dialogText().contains("你的账号已在其他设备登录"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tvOfflineState).getVisibility());
        assertEquals(0, stored().size());
    }

    /** The cloud chat history with 东篱, opened from the conversation list. */
    private ActivityServerImChatDetail openCloudChat() {
        openMain(false);
        ActivityMessageCenter center = openConversations();
        click(center, R.id.btnServerIm);
        ActivityServerImConversation cloud = next(center, ActivityServerImConversation.class);
        waitShown(cloud, "东篱");
        clickRow((ListView) cloud.findViewById(R.id.listView), "东篱");
        ActivityServerImChatDetail history = next(cloud, ActivityServerImChatDetail.class);
        return history;
    }

    @Test
    public void cloudChatHistory() {
        ActivityServerImChatDetail history = openCloudChat();
        waitShown(history, "你好，想请教一下开书的事。");
        // The history is fetched for the peer that was tapped, 10003. The deleted message's id,
        // 8801, comes from the server's reply.
        assertEquals("10003", request("/BestNovel/v3/getImMsgs.php").params.get("userId"));
        row((ListView) history.findViewById(R.id.listView), "你好，想请教一下开书的事。").findViewById(R.id.tvChatContentR).performLongClick();
        idle();
        clickInDialog("删除");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8801", request("/BestNovel/v3/deleteImMsgs.php").params.get("msgId"));
    }

    @Test
    public void cloudChatHistoryWithNoMessagesOpens() {
        // A reply with value null must still open the page. The test waits for pull-to-refresh to
        // be turned off and then expects an empty list.
        server.setReply("/BestNovel/v3/getImMsgs.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\",\"value\":null}");
        ActivityServerImChatDetail history = openCloudChat();
        waitUntil(() -> !history.findViewById(R.id.chat_swipe_layout).isEnabled());
        assertEquals(0, ((ListView) history.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void messageWhileAwayNotifiesAndOpensTheChat() throws Exception {
        openSns();
        MIMCUser.deliverMessage(incoming(2001, "晚上有空聊聊吗？"));
        idle();
        String account = UserManager.getInstance().getAccount();
        // With no chat open, the incoming message counts as one unread, and a notification is
        // posted under the sender's id, 10003.
        assertEquals(1, UserManager.getInstance().getConversationDao().loadConversation(account, "10003").getUnreadMsgCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(10003);
        assertNotNull(notification);
        assertEquals("晚上有空聊聊吗？", shadowOf(notification).getContentText().toString());
        // the same message again is not stored twice; a blacklisted sender is dropped
        MIMCUser.deliverMessage(incoming(2001, "晚上有空聊聊吗？"));
        com.soltenor.ytnovel.util.PreferencesBlackListUtil.getInstance(app).putBoolean("10003", true);
        MIMCUser.deliverMessage(incoming(2002, "在吗在吗"));
        idle();
        // A repeated sequence is not stored again, and a message from a blacklisted sender is
        // dropped, so one message remains.
        assertEquals(1, stored().size());
        // tapping the notification opens the chat
        notification.contentIntent.send();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Activities started earlier in the test are still queued, so the loop skips them until it
        // finds the chat screen, or runs out.
        while (started != null && !ActivityChatDetail.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        ActivityChatDetail chat = launch(ActivityChatDetail.class, started);
        waitShown(chat, "晚上有空聊聊吗？");
    }
}
