/*
 * Tests of push handling. push() builds a MiPushMessage and broadcasts it to the app's package
 * under the push SDK's action, which the app's receiver handles; started() then drains the queue
 * of started activities until it finds one of the wanted class and launches it with that intent.
 * chatPush nests an offline chat message in three layers: a message JSON, Base64-encoded inside an
 * ext JSON, which is quoted as a string inside the outer push with msgType 6. The tests cover
 * binding the account at login, which page each message type opens, storing a repeated chat push
 * only once, and switching chat notifications off.
 */
package com.soltenor.ytnovel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.activity.ActivityMessageCenter;
import com.soltenor.ytnovel.activity.ActivityPushSetting;
import com.soltenor.ytnovel.activity.ActivitySetting;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class PushTest extends SnsTestBase {

    /** Hands a push to the app's receiver the way the push SDK does. */
    private void push(String action, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setNotified(true);
        Intent intent = new Intent(action);
        // Setting the package makes the broadcast explicit, so it reaches only the app's own
        // receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        // Idling the main looper lets the receiver run and queue any activity it starts before the
        // test looks.
        idle();
    }

    /** The activity the receiver started last, launched the way the system would. */
    private <T extends Activity> T started(Class<T> cls) {
        Intent intent;
        // The loop skips activities started by other paths; the assertion makes an empty queue
        // fail with "nothing started" instead of a NullPointerException.
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("nothing started", intent);
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        // Launching with the queued intent passes the push's extras to the activity as the system
        // would.
        return launch(cls, intent);
    }

    /** A chat push of 东篱 (10003) to the user, sent while the app was offline. */
    private static String chatPush(long sequence, String text) {
        String payload = "{\"version\":2,\"msgType\":\"TEXT\",\"content\":\"" + text + "\"}";
        String ext = "{\"fromAccount\":\"10003\",\"toAccount\":\"10001\",\"timestamp\":1700008000000,"
                + "\"sequence\":" + sequence + ",\"packetId\":\"pk" + sequence + "\",\"payload\":\""
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}";
        // quote escapes the ext JSON, for example turning each quote mark into \", so it nests as
        // a string value of the outer object.
        return "{\"msgType\":6,\"ext\":" + org.json.JSONObject.quote(ext) + "}";
    }

    @Test
    public void loginBindsPushAndAClickedPushOpensItsPage() {
        openSns();
        assertEquals(10001, PushManager.getInstance().getUserId());
        boolean bound = false;
        // The account binding is detected from broadcast set-account command messages whose
        // arguments include the user id 10001.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            Object m = i.getSerializableExtra(PushMessageReceiver.EXTRA_MESSAGE);
            if (m instanceof MiPushCommandMessage && "set-account".equals(((MiPushCommandMessage) m).getCommand())) {
                bound |= ((MiPushCommandMessage) m).getCommandArguments().contains("10001");
            }
        }
        assertTrue(bound);
        // Clearing the queue leaves only activities started by the pushes below for started() to
        // find.
        shadowOf(app).clearNextStartedActivities();
        // a system message push opens the system messages page
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"msgType\":1,\"ext\":\"\"}");
        ActivityMessageCenter center = started(ActivityMessageCenter.class);
        waitShown(center, "申请加入你的圈子");
        // msgType 1 opens the message center on pager page 2; msgType 5 below opens page 3.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) center.findViewById(R.id.vpPager)).getCurrentItem());
        // a notice push opens the notices page
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"msgType\":5,\"ext\":\"\"}");
        center = started(ActivityMessageCenter.class);
        waitShown(center, "本周六凌晨两点到四点服务器维护。");
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) center.findViewById(R.id.vpPager)).getCurrentItem());
        // any other type opens the main tabs with the push's type
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "{\"msgType\":9,\"ext\":\"\"}");
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), tabs.getComponent().getClassName());
        // getIntExtra falls back to 0, so the 9 proves that the push type was passed on.
        assertEquals(9, tabs.getIntExtra("msgType", 0));
    }

    @Test
    public void chatPushWhileOfflineIsStoredOnceAndOpensTheChat() {
        openSns();
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, chatPush(3001, "上线后回我一下"));
        // The second push repeats sequence 3001, and only one message and one unread count result.
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, chatPush(3001, "上线后回我一下"));
        List<EMChatMessage> stored = UserManager.getInstance().getMessageDao("10003").loadMessage(null, 40);
        assertEquals(1, stored.size());
        assertEquals("上线后回我一下", stored.get(0).getContent());
        String account = UserManager.getInstance().getAccount();
        assertEquals(1, UserManager.getInstance().getConversationDao().loadConversation(account, "10003").getUnreadMsgCount());
        shadowOf(app).clearNextStartedActivities();
        // The receive-message action is the one the push SDK uses for a tapped push; here it opens
        // the sender's chat.
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, chatPush(3001, "上线后回我一下"));
        ActivityChatDetail chat = started(ActivityChatDetail.class);
        waitShown(chat, "上线后回我一下");
    }

    @Test
    public void chatNotificationsCanBeSwitchedOff() {
        openMain(false);
        // Tab index 4 is the Mine tab, the last of the five tabs.
        main.getTabHost().setCurrentTab(4);
        idle();
        Activity mine = main.getCurrentActivity();
        click(mine, R.id.ivSet);
        ActivitySetting setting = next(mine, ActivitySetting.class);
        click(setting, R.id.llPushSetting);
        ActivityPushSetting pushSetting = next(setting, ActivityPushSetting.class);
        waitUntil(() -> server.getRequests("/BestNovel/v3/getUserPushSettings.php").size() > 0);
        // the settings are shown once their reply has closed the progress dialog
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        click(pushSetting, R.id.llImMsgNotify);
        stubserver.StubServer.Request update = request("/BestNovel/v3/updateUserPushSetting.php");
        // Turning chat notifications off posts keyword=chat_message with close=1.
        assertTrue(update.body, update.body.contains("keyword=chat_message&close=1"));
        waitUntil(() -> !PreferencesUtil.getInstance(app).getBoolean("imMsgNotify", true));
        // a chat message now arrives without a notification
        String payload = "{\"version\":2,\"msgType\":\"TEXT\",\"content\":\"在吗\"}";
        // The MIMC message with sequence 4001, from 10003 to 10001, is delivered as the chat SDK
        // would deliver it while online.
        MIMCUser.deliverMessage(new MIMCMessage("p1", 4001, "10003", null, "10001", null,
                payload.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis()));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted under the id 10003, the sender's account number.
        assertNull(shadowOf(nm).getNotification(10003));
        // The message is still stored even though no notification was shown.
        assertFalse(UserManager.getInstance().getMessageDao("10003").loadMessage(null, 40).isEmpty());
    }
}
