/*
 * Robolectric tests that drive the writing-competition screens end to end. Each test starts the
 * app through the loading screen, logs in and opens the lobby from the third tab, then taps rows,
 * dialog buttons and picker screens while the stub server answers the room endpoints and
 * MIMCUser.deliverGroupMessage injects group messages. Assertions read back the requests the
 * screens sent, the shown text, toasts and dialogs, and the static state of CompCodeManager and
 * the DAOs. The helpers share the main field, so restoreNovel followed by joinOpenRoom stays in
 * one app session. serverRoom only swaps a stub reply, so it must come before the poll or refresh
 * meant to see it.
 */
package com.soltenor.ytnovel.compcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAddReport;
import com.soltenor.ytnovel.activity.ActivityEditChapterDetail;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.activity.ActivityServerNovelChapterList;
import com.soltenor.ytnovel.activity.ActivityWriteNovelMainNew;
import com.soltenor.ytnovel.compcodes.db.CompeteHistoryDao;
import com.soltenor.ytnovel.compcodes.db.RoomPasswordDao;
import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

/**
 * A10 writing competitions: the lobby reached from 社区, rooms run over the MIMC stand-in. Tests
 * play the server's and other members' room messages with MIMCUser.deliverGroupMessage. A phone-sized
 * screen, so the room shows two members at a time.
 */
@Config(qualifiers = "w411dp-h891dp")
public class RoomTest extends AppTestBase {

    /**
     * Path prefix shared by every room endpoint; it is joined with the script name for setReply,
     * setFailed and getRequests.
     */
    private static final String ROOM = "/BestNovel/compcode/";

    /**
     * Tab screen of the running app, set by start. openLobby starts the app only while this is
     * null, so a test that restored a novel first opens the lobby in that same session.
     */
    private ActivityMainTab main;

    /** The room voices play raw sounds; the host's media player is told they last a second. */
    @Before
    public void voices() {
        // Every data source gets a 1000 ms duration and a zero preparation delay, so the room's
        // sounds prepare at once on the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Lets replies be written inside Java strings with single quotes: {'a':1} becomes {"a":1}.
     * Every quote is swapped, so reply text can never hold a literal apostrophe.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** The app started in writing mode (as 我的 → 设置 → 写作模式 leaves it), logged in. */
    private ActivityMainTab start() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        // These preferences are written before ActivityLoading is launched so it sees them as it
        // starts. DiaryTest sets none of them and has to click a dialog first.
        prefs.putInt("privacyPrompt", 1);
        prefs.putBoolean("writeMode", true);
        prefs.putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        // The loading screen hands over to the tabs asynchronously, so next() is only called once
        // a start is queued.
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        main = next(loading, ActivityMainTab.class);
        login();
        return main;
    }

    /** 社区 tab → 拼字 → the lobby with its first page of rooms. */
    private ActivityRoomList openLobby() {
        // Reuses a session begun by restoreNovel or an earlier start, rather than launching a
        // second one.
        if (main == null) start();
        // Index 2 is the 社区 tab.
        main.getTabHost().setCurrentTab(2);
        idle();
        // The tab host runs each tab as a child activity, so the button is looked up in the
        // current child rather than in the tab screen.
        main.getCurrentActivity().findViewById(R.id.llComp).performClick();
        ActivityRoomList lobby = next(main, ActivityRoomList.class);
        // Room 100101 is on the stub server's first lobby page, so its number appearing means the
        // list has loaded.
        waitForText(lobby, "100101");
        return lobby;
    }

    /**
     * Puts the author's novel 山河故人 with its two chapters on the phone, restored from the cloud
     * backup on the writing home.
     */
    private void restoreNovel() {
        // Always starts the app, so it must run before openLobby or joinOpenRoom, never after
        // them.
        start();
        server.setReply("/Novel/v3/getNovelList.php", json("{'status':'SUCCESS','encoding':'none','value':["
                + "{'id':5001,'name':'山河故人','author':'测试作者','briefInfo':'一段关于故乡的往事。','enable':1,"
                + "'publishId':7001,'sequence':1700000000000,'versionCode':0,'updateTime':'2024-05-01 10:00:00'}]}"));
        // each stored word count is the chapter's title and text, as the editor counts them
        server.setReply("/Novel/v3/getNovelChapterList.php", json("{'status':'SUCCESS','encoding':'none','value':["
                + "{'id':6002,'title':'第二章 重逢','content':'多年以后，他们在渡口重逢。','authorSay':'','orderId':2,"
                + "'publishId':8002,'sequence':'1700000000002','type':0,'wordCount':18,'updateTime':'2024-05-01 10:00:00'},"
                + "{'id':6001,'title':'第一章 初见','content':'那年春天，桃花开满山坡。','authorSay':'','orderId':1,"
                + "'publishId':8001,'sequence':'1700000000001','type':0,'wordCount':17,'updateTime':'2024-04-30 10:00:00'}]}"));
        // An empty idea list leaves the two chapters as the only things restored.
        server.setReply("/Novel/v3/getNovelIdeaList.php", json("{'status':'SUCCESS','encoding':'none','value':[]}"));
        // Writing mode makes the current tab activity the writing home, which this cast relies on.
        ActivityWriteNovelMainNew w = (ActivityWriteNovelMainNew) main.getCurrentActivity();
        w.findViewById(R.id.btnServer).performClick();
        waitForText(w, "山河故人");
        tapRow(decor(w), "山河故人");
        ActivityServerNovelChapterList backup = next(main, ActivityServerNovelChapterList.class);
        waitForText(backup, "第一章 初见");
        backup.findViewById(R.id.btnRight).performClick();
        idle();
        View confirm = dialogs().get(0);
        // find also matches text that merely begins with 立即恢复, so the length check waits until the
        // button shows those four characters alone before it is tapped.
        waitUntil(() -> find(confirm, "立即恢复") != null && ((TextView) find(confirm, "立即恢复")).length() == 4);
        tapInDialog("立即恢复");
        // The toast is the only sign the restore has finished writing the novel and chapters.
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------ screen helpers

    /** The shown view showing exactly the text, else the first whose text starts with it. */
    private static View find(View root, String text) {
        // An exact match anywhere wins over an earlier prefix match. Searching 确定 in a tree
        // holding 确定删除 before 确定 returns the second view.
        View exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static View find(View root, String text, boolean exact) {
        // Only the view's own visibility is checked, but returning here also skips its whole
        // subtree, so text inside a hidden parent is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (exact ? t.equals(text) : t.startsWith(text)) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Depth-first in child order, so among equal candidates the one drawn earliest in the
            // hierarchy is returned.
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Lets the screen draw frames until its drawer has slid open (a drawer moves on draws). */
    private static void openDrawer(Activity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        waitUntil(() -> {
            // Drawing the whole window steps the drawer's slide, and each waitUntil poll draws
            // once more until the drawer reports open. The bitmap only serves as a canvas target.
            decor(a).draw(new Canvas(bitmap));
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
    }







    /** Fills a field of the newest dialog. */
    private static void typeInDialog(int id, String text) {
        ((EditText) dialogs().get(0).findViewById(id)).setText(text);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Requests pile up over the whole test, so the newest one is returned. After a repeated call,
     * the assertions see the latest parameters.
     */
    private static StubServer.Request request(String path) {
        waitUntil(() -> server.getRequests(path).size() > 0);
        List<StubServer.Request> all = server.getRequests(path);
        return all.get(all.size() - 1);
    }

    /**
     * Only the latest toast is compared, so a toast replaced by a later one before the poll is
     * never seen.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts the picker the screen started for a result, taps a row there, and hands the result
     * back; the finished picker is destroyed, as the system does.
     */
    private static <T extends Activity> void pick(Activity from, Class<T> picker, String row) {
        // getNext removes the intent from the queue, so two picks in a row read the novel picker
        // and then the chapter picker in the order they were started.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The picker runs on a copy, so nothing it does to its intent can alter the original later
        // handed to receiveResult.
        ActivityController<T> controller = Robolectric.buildActivity(picker, new Intent(started.intent)).setup();
        idle();
        T screen = controller.get();
        tapRow(decor(screen), row);
        // Tapping a row must finish the picker; otherwise no result is ready to hand back.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Feeds the picker's result code and data into the starting screen's onActivityResult.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** A message to the room's group, as the server or another member sends it. */
    private static void roomMessage(String topicId, String from, String type, String content, String ext) {
        // JSON and parse failures are rethrown as AssertionError, so callers need no throws
        // clause.
        try {
            JSONObject payload = new JSONObject();
            payload.put("version", 2);
            payload.put("msgType", type);
            payload.put("content", content);
            payload.put("ext", ext);
            payload.put("player", "");
            // nanoTime keeps each packet id distinct. The topic id must be numeric, or
            // Long.parseLong throws and the test fails.
            MIMCGroupMessage msg = new MIMCGroupMessage("p" + System.nanoTime(), 1, from, null, Long.parseLong(topicId),
                    payload.toString().getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
            // Fails the test when deliverGroupMessage returns false.
            assertTrue(MIMCUser.deliverGroupMessage(msg));
            // Lets the posted message handling run before the caller asserts on the screen.
            idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What the server now says of room 100101 when the manager polls it (every 5 s): its state,
     * and mine with my chapter; 墨染青衣 stays ready.
     */
    private static void serverRoom(int roomState, int myState, String myChapter) {
        // Players come owner first (id 20002) and then me (id 10001). myChapter lands between
        // single quotes, so it must not contain an apostrophe. The topic id 880101 is the one the
        // room tests send messages to.
        server.setReply(ROOM + "getRoomInfo.php", json("{'status':'SUCCESS','encoding':'none','value':'房间信息已更新',"
                + "'room':{'id':101,'roomNumber':'100101','descp':'日更三千，一起来码字','password':'','state':" + roomState
                + ",'topicId':'880101','ownerUserId':20002,'targetWordCount':2000,'targetMinute':60,'maxCount':5,"
                + "'beginTime':'2024-05-01 20:00:00'},'players':["
                + "{'player':{'id':20002,'nickName':'墨染青衣'},'state':1,'speed':'0','chapter':'《青云志》 第十章 夜雨'},"
                + "{'player':{'id':10001,'nickName':'测试作者'},'state':" + myState + ",'speed':'0','chapter':'" + myChapter
                + "'}]}"));
    }

    /** Lobby → the open room 100101 (owner 墨染青衣, who is ready). */
    private ActivityRoomDetail joinOpenRoom() {
        ActivityRoomList lobby = openLobby();
        tapRow(decor(lobby), "100101");
        // Joining waits on the server's reply before the room screen starts, so the wait comes
        // before next().
        waitUntil(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        ActivityRoomDetail room = next(lobby, ActivityRoomDetail.class);
        waitForText(room, "墨染青衣");
        return room;
    }

    /** Ready in the room with chapter 第二章 重逢 of 山河故人. */
    private void getReady(ActivityRoomDetail room) {
        // Readying opens the novel picker and then the chapter picker, and pick must consume them
        // in that order.
        room.findViewById(R.id.btnReady).performClick();
        pick(room, ActivitySelectNovel.class, "山河故人");
        pick(room, ActivitySelectChapter.class, "第二章 重逢");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void lobbyListsTheRooms() {
        ActivityRoomList lobby = openLobby();
        String shown = text(lobby);
        assertTrue(shown, shown.contains("100101|2000字|60分钟|未开始|日更三千，一起来码字"));
        assertTrue(shown, shown.contains("100102|3000字|90分钟|未开始|老朋友专用房"));
        StubServer.Request r = request(ROOM + "getRoomList.php");
        // The lobby asks for page 0 with 20 rooms per page.
        assertEquals("0", r.params.get("page"));
        assertEquals("20", r.params.get("size"));
    }

    @Test
    public void createARoom() {
        ActivityRoomList lobby = openLobby();
        lobby.findViewById(R.id.btnCreate).performClick();
        idle();
        typeInDialog(R.id.etDescp, "今晚拼两千字");
        typeInDialog(R.id.etWordCount, "2000");
        typeInDialog(R.id.etMinute, "45");
        typeInDialog(R.id.etMaxCount, "4");
        typeInDialog(R.id.etPassword, "888");
        tapInDialog("创建");
        StubServer.Request r = request(ROOM + "createRoom.php");
        assertEquals("今晚拼两千字", r.params.get("descp"));
        assertEquals("ODg4", r.params.get("password")); // Base64 of 888
        assertEquals("2000", r.params.get("targetWordCount"));
        assertEquals("45", r.params.get("targetMinute"));
        assertEquals("4", r.params.get("maxCount"));
        // The openId belongs to the account logged in by start.
        assertEquals("open10001", r.params.get("openId"));

        waitUntil(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        ActivityRoomDetail room = next(lobby, ActivityRoomDetail.class);
        String shown = text(room);
        // Room number 300301 and id 301 come from the stub server's createRoom reply.
        assertTrue(shown, shown.contains("房间号:300301"));
        assertTrue(shown, shown.contains("目标字数：2000，完成时间：45分钟"));
        // the owner may start and dismiss, not leave
        assertEquals(View.VISIBLE, room.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.btnExit).getVisibility());
        // The room's password is stored locally in the same encoded form that was sent.
        assertEquals("ODg4", RoomPasswordDao.getInstance().getObject(301).getPassword());
        assertEquals(301, CompCodeManager.getLastRoomId());
    }

    @Test
    public void joinARoomFromTheLobby() {
        ActivityRoomDetail room = joinOpenRoom();
        StubServer.Request r = request(ROOM + "joinRoom.php");
        assertEquals("100101", r.params.get("roomNumber"));
        // An open room is joined with an empty password, not a missing one.
        assertEquals("", r.params.get("password"));
        String shown = text(room);
        assertTrue(shown, shown.contains("房间号:100101"));
        // The owner's state 1 counts as ready and mine as not ready.
        assertTrue(shown, shown.contains("1人已准备, 1人未准备"));
        assertTrue(shown, shown.contains("《青云志》 第十章 夜雨"));
        assertEquals(View.GONE, room.findViewById(R.id.btnStart).getVisibility());
        assertEquals(101, CompCodeManager.getLastRoomId());
        // State 0 is "in a room, no match running"; leaving or being removed sets it to -1.
        assertEquals(0, CompCodeManager.getCompCodeState());
    }

    @Test
    public void getReadyAndLeaveTheRoom() {
        restoreNovel();
        ActivityRoomDetail room = joinOpenRoom();
        // Set before readying so the poll that follows sees me ready with this chapter.
        serverRoom(0, 1, "《山河故人》 第二章 重逢");
        getReady(room);
        StubServer.Request ready = request(ROOM + "readyMatch.php");
        assertEquals("101", ready.params.get("roomId"));
        assertEquals("《山河故人》 第二章 重逢", ready.params.get("chapter"));
        waitForToast("已准备，等待房主开始比拼");
        // the chapter's words so far are the baseline that does not count
        ModelCompeteHistory history = CompeteHistoryDao.getInstance().getObject(101);
        // 18 is the stored word count of 第二章 重逢 in restoreNovel's reply.
        assertEquals(18, history.getPreWordCount());
        assertTrue(text(room).contains("《山河故人》 第二章 重逢"));

        room.findViewById(R.id.btnExit).performClick();
        idle();
        tapInDialog("确定");
        assertEquals("101", request(ROOM + "exitRoom.php").params.get("roomId"));
        waitForToast("已退出房间");
        assertTrue(room.isFinishing());
        assertNull(CompCodeManager.getInstance().getCurRoom());
        assertEquals(-1, CompCodeManager.getCompCodeState());
        // Leaving also drops the room's history record along with its baseline.
        assertNull(CompeteHistoryDao.getInstance().getObject(101));
    }

    @Test
    public void chatQuickPhrasesShareReportAndSettings() {
        ActivityRoomDetail room = joinOpenRoom();
        // The chat input sits in the drawer, which has to be open before typing.
        openDrawer(room);
        type(room, R.id.etContent, "大家好，今晚一起加油");
        room.findViewById(R.id.btnSend).performClick();
        idle();
        waitForText(room, "大家好，今晚一起加油");
        // another member answers with a quick phrase
        roomMessage("880101", "20002", "TEXT", "快点开始吧，我都迫不及待了！", "");
        // The two messages are mine and the other member's.
        assertEquals(2, CompCodeManager.getInstance().getMsgs().size());

        room.findViewById(R.id.btnAdd).performClick();
        idle();
        tapRow(dialogs().get(0), "快点准备吧，我都等急了");
        // Index 2 is the third message: the quick phrase just picked.
        assertEquals("快点准备吧，我都等急了", CompCodeManager.getInstance().getMsgs().get(2).getContent());

        room.findViewById(R.id.ivShare).performClick();
        idle();
        assertTrue(dialogText(), dialogText().length() > 0);

        room.findViewById(R.id.tvReport).performClick();
        next(room, ActivityAddReport.class);

        room.findViewById(R.id.ivSet).performClick();
        ActivityRoomSetting setting = next(room, ActivityRoomSetting.class);
        // Voice starts at 1, and one tap on the setting toggles it to 0.
        assertEquals(1, CompCodeManager.getCompCodeVoice());
        setting.findViewById(R.id.llVoice).performClick();
        assertEquals(0, CompCodeManager.getCompCodeVoice());
    }

    @Test
    public void writeDuringTheMatchAndFinish() {
        restoreNovel();
        ActivityRoomDetail room = joinOpenRoom();
        getReady(room);
        waitForToast("已准备，等待房主开始比拼");
        // the server confirms my readiness and the owner starts
        serverRoom(1, 1, "《山河故人》 第二章 重逢");
        // Sender "0" is the server. A ready message's ext is the user id and chapter joined by
        // ###.
        roomMessage("880101", "0", "CC_READY", "", "10001###《山河故人》 第二章 重逢");
        // A begin message carries the start time in ext.
        roomMessage("880101", "0", "CC_BEGIN", "", "2024-05-01 20:00:00");
        assertTrue(dialogText(), dialogText().contains("本次拼字比拼已经开始，快进入写作界面开始写作吧！"));
        tapInDialog("立即进入");
        ActivityEditChapterDetail editor = next(room, ActivityEditChapterDetail.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivMatch).getVisibility());
        EditText content = editor.findViewById(R.id.etContent);
        content.setText(content.getText() + "春风十里，不如你。");
        idle();
        // Only words beyond the 18 already in the chapter count: the appended text is 7 characters
        // plus a comma and a full stop, so 9.
        assertEquals(9, CompCodeManager.getInstance().getMyRoomPlayer().getWordCount());

        editor.findViewById(R.id.ivMatch).performClick();
        ActivityRoomDetail back = next(editor, ActivityRoomDetail.class);
        back.findViewById(R.id.btnEnd).performClick();
        StubServer.Request end = request(ROOM + "endMatch.php");
        assertEquals("101", end.params.get("roomId"));
        // The submitted count is the same 9, not the chapter's total.
        assertEquals("9", end.params.get("wordCount"));
        waitUntil(() -> dialogText().contains("你已完成本次比拼，成绩已提交"));
        assertEquals(View.VISIBLE, back.findViewById(R.id.btnViewResult).getVisibility());
    }

    @Test
    public void rankingOfAFinishedRoomAndItsShare() {
        ActivityRoomList lobby = openLobby();
        lobby.findViewById(R.id.btnRight).performClick();
        ActivityMyRoomList mine = next(lobby, ActivityMyRoomList.class);
        waitForText(mine, "100104");
        tapRow(decor(mine), "100104");
        assertEquals("100104", request(ROOM + "getRoomPlayerRankingList.php").params.get("roomNumber"));
        waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        ActivityPlayerRankingList ranking = next(mine, ActivityPlayerRankingList.class);
        String shown = text(ranking);
        // the faster writer ranks first
        assertTrue(shown, shown.indexOf("墨染青衣") < shown.indexOf("测试作者"));
        assertTrue(shown, shown.contains("42字/分　共1260字"));

        // a chat app that takes images is installed
        ResolveInfo chatApp = new ResolveInfo();
        chatApp.activityInfo = new ActivityInfo();
        chatApp.activityInfo.packageName = "com.example.chat";
        chatApp.activityInfo.name = "com.example.chat.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), chatApp);
        ranking.findViewById(R.id.ivShare).performClick();
        idle();
        Intent chooser = shadowOf(ranking).getNextStartedActivity();
        assertNotNull(dialogText(), chooser);
        // The chooser wraps the real send intent in EXTRA_INTENT, and the image travels as its
        // stream extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through a FileProvider URI under the app's authority.
        assertEquals("com.soltenor.ytnovel.fileprovider", image.getAuthority());
    }

    @Test
    public void myRecordsRejoinAnUnfinishedRoom() {
        ActivityRoomList lobby = openLobby();
        lobby.findViewById(R.id.btnRight).performClick();
        ActivityMyRoomList mine = next(lobby, ActivityMyRoomList.class);
        waitForText(mine, "100101");
        assertTrue(text(mine).contains("已结束"));
        tapRow(decor(mine), "100101");
        // Tapping a record sends a join request for that room number rather than only opening a
        // record screen.
        assertEquals("100101", request(ROOM + "joinRoom.php").params.get("roomNumber"));
        waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        ActivityRoomDetail room = next(mine, ActivityRoomDetail.class);
        assertTrue(text(room).contains("房间号:100101"));
    }

    @Test
    public void unfinishedMatchResumesAfterRestart() throws Exception {
        joinOpenRoom();
        assertEquals(0, CompCodeManager.getCompCodeState());
        // the process ends: the room manager is gone, the prefs stay
        java.lang.reflect.Field f = CompCodeManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Clears the log so request() below can only match a call from the restarted app.
        server.clearRequests();
        // the server still knows the logged-in user
        server.setReply("/BestNovel/v3/getCoinCountV1.php", json("{'status':'SUCCESS','encoding':'none','pmsg':0,'smsg':0,"
                + "'nmsg':0,'value':{'id':10001,'nickName':'测试作者','yuetingNumber':'10001','sex':1,'openId':'open10001',"
                + "'coin':120,'isVip':false}}"));

        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab again = next(loading, ActivityMainTab.class);
        // The restarted app asks for an unfinished room, and the stub's answer sends it back into
        // 100101.
        request(ROOM + "getLastUnfinishedRoom.php");
        waitForToast("你有未结束的比拼，已为你回到房间100101");
        ActivityRoomDetail room = next(again, ActivityRoomDetail.class);
        assertTrue(text(room).contains("房间号:100101"));
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void guestIsAskedToLogInBeforeTheLobby() {
        // Same preferences as start, but without login(), so tapping into the lobby opens the
        // password login screen instead.
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.putInt("privacyPrompt", 1);
        prefs.putBoolean("writeMode", true);
        prefs.putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab tabs = next(loading, ActivityMainTab.class);
        tabs.getTabHost().setCurrentTab(2);
        idle();
        tabs.getCurrentActivity().findViewById(R.id.llComp).performClick();
        next(tabs, com.soltenor.ytnovel.activity.ActivityLoginByPassword.class);
    }

    @Test
    public void roomFormsRefuseMissingValues() {
        ActivityRoomList lobby = openLobby();
        lobby.findViewById(R.id.btnCreate).performClick();
        idle();
        tapInDialog("创建");
        assertEquals("请输入目标字数", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.etWordCount, "2000");
        tapInDialog("创建");
        assertEquals("请输入完成时间(分钟)", ShadowToast.getTextOfLatestToast());
        // Zero minutes is refused with the same toast as an empty field.
        typeInDialog(R.id.etMinute, "0");
        tapInDialog("创建");
        assertEquals("请输入完成时间(分钟)", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.etMinute, "30");
        tapInDialog("创建");
        assertEquals("请输入最多参加人数", ShadowToast.getTextOfLatestToast());
        tapInDialog("取消");

        lobby.findViewById(R.id.btnJoin).performClick();
        idle();
        tapInDialog("加入");
        assertEquals("请输入房间号", ShadowToast.getTextOfLatestToast());
        idle();
        // None of the refused forms reached the server.
        assertTrue(server.getRequests(ROOM + "createRoom.php").isEmpty());
        assertTrue(server.getRequests(ROOM + "joinRoom.php").isEmpty());
    }

    @Test
    public void lockedRoomAndServerRefusalsAreShown() {
        ActivityRoomList lobby = openLobby();
        // The failure is set before the tap, so the join after the password prompt is refused with
        // this message.
        server.setFailed(ROOM + "joinRoom.php", "房间密码错误");
        tapRow(decor(lobby), "100102");
        assertTrue(dialogText(), dialogText().contains("房间100102需要密码"));
        typeInDialog(R.id.etPassword, "123");
        tapInDialog("加入");
        StubServer.Request join = request(ROOM + "joinRoom.php");
        assertEquals("100102", join.params.get("roomNumber"));
        // The typed password is sent encoded, as create sends it.
        assertEquals("MTIz", join.params.get("password")); // Base64 of 123, as rooms keep it
        waitUntil(() -> dialogText().contains("房间密码错误"));

        server.setFailed(ROOM + "createRoom.php", "你今天已经创建了5个房间");
        lobby.findViewById(R.id.btnCreate).performClick();
        idle();
        typeInDialog(R.id.etWordCount, "1000");
        typeInDialog(R.id.etMinute, "30");
        typeInDialog(R.id.etMaxCount, "3");
        tapInDialog("创建");
        waitUntil(() -> dialogText().contains("你今天已经创建了5个房间"));
        // After a failed create, no room screen starts and no current room is kept.
        assertNull(shadowOf(lobby).peekNextStartedActivity());
        assertNull(CompCodeManager.getInstance().getCurRoom());
    }

    @Test
    public void oneRoomAtATime() {
        ActivityRoomList lobby = openLobby();
        tapRow(decor(lobby), "100101");
        waitUntil(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        // The lobby stays alive underneath the room screen, so its buttons can still be tapped.
        next(lobby, ActivityRoomDetail.class);
        lobby.findViewById(R.id.btnCreate).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("你还在房间100101里，房间结束前不能创建或加入其它房间。"));
        tapInDialog("进入房间");
        next(lobby, ActivityRoomDetail.class);
        // Going back into the room reuses the current one; no second join request is sent.
        assertEquals(1, server.getRequests(ROOM + "joinRoom.php").size());
    }

    @Test
    public void ownerKicksStartsAndDismisses() {
        ActivityRoomList lobby = openLobby();
        lobby.findViewById(R.id.btnCreate).performClick();
        idle();
        typeInDialog(R.id.etWordCount, "2000");
        typeInDialog(R.id.etMinute, "45");
        typeInDialog(R.id.etMaxCount, "4");
        tapInDialog("创建");
        waitUntil(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        ActivityRoomDetail room = next(lobby, ActivityRoomDetail.class);
        // the server announces a new member
        roomMessage("880301", "0", "CC_USER_JOIN", "",
                "{\"id\":20002,\"nickName\":\"墨染青衣\",\"headerUrl\":\"\",\"sex\":2}");
        waitForText(room, "墨染青衣");

        tapRow(decor(room), "墨染青衣");
        assertTrue(dialogText(), dialogText().contains("你确定要踢掉墨染青衣吗?"));
        tapInDialog("踢掉");
        StubServer.Request kick = request(ROOM + "kickPlayer.php");
        assertEquals("301", kick.params.get("roomId"));
        assertEquals("20002", kick.params.get("playerId"));
        assertEquals("墨染青衣", kick.params.get("playerName"));
        // The kick request only gets the server's acknowledgement; the member list is checked
        // after the kick message below.
        waitUntil(() -> dialogText().contains("踢出成功"));
        roomMessage("880301", "0", "CC_USER_KICK", "", "20002");
        // Only I, the owner, remain.
        assertEquals(1, CompCodeManager.getInstance().getRoomPlayers().size());

        room.findViewById(R.id.btnStart).performClick();
        idle();
        tapInDialog("确定");
        assertEquals("301", request(ROOM + "beginMatch.php").params.get("roomId"));
        waitForToast("比拼已开始");

        room.findViewById(R.id.btnDismiss).performClick();
        idle();
        tapInDialog("确定");
        assertEquals("301", request(ROOM + "dismissRoom.php").params.get("roomId"));
        waitForToast("房间已解散");
        // The dismissal message from the server closes the room for everyone, including the owner.
        roomMessage("880301", "0", "CC_ROOM_DISMISS", "", "");
        assertTrue(dialogText(), dialogText().contains("此房间已被解散。"));
        tapInDialog("知道了");
        assertTrue(room.isFinishing());
        assertEquals(-1, CompCodeManager.getLastRoomId());
        // Dismissal resets the last room id and deletes the stored password of room 301.
        assertNull(RoomPasswordDao.getInstance().getObject(301));
    }

    @Test
    public void memberIsKickedOut() {
        ActivityRoomDetail room = joinOpenRoom();
        roomMessage("880101", "0", "CC_USER_KICK", "", "10001");
        assertTrue(dialogText(), dialogText().contains("你已被房间踢出了此房间"));
        assertNull(CompCodeManager.getInstance().getCurRoom());
        assertEquals(-1, CompCodeManager.getCompCodeState());
        tapInDialog("知道了");
        assertTrue(room.isFinishing());
    }

    @Test
    public void refreshTakesTheServersViewOfTheRoom() {
        ActivityRoomDetail room = joinOpenRoom();
        // Three players, two of them ready, which replaces the joined room's two-player view.
        server.setReply(ROOM + "getRoomInfo.php", json("{'status':'SUCCESS','encoding':'none','value':'房间信息已更新',"
                + "'room':{'id':101,'roomNumber':'100101','descp':'','password':'','state':0,'topicId':'880101',"
                + "'ownerUserId':20002,'targetWordCount':2000,'targetMinute':60,'maxCount':5,'beginTime':''},"
                + "'players':[{'player':{'id':20002,'nickName':'墨染青衣'},'state':1,'speed':'0','chapter':''},"
                + "{'player':{'id':10001,'nickName':'测试作者'},'state':1,'speed':'0','chapter':'《山河故人》 第一章 初见'},"
                + "{'player':{'id':20003,'nickName':'笔下生花'},'state':0,'speed':'0','chapter':''}]}"));
        room.findViewById(R.id.ivUpdate).performClick();
        assertEquals("101", request(ROOM + "getRoomInfo.php").params.get("roomId"));
        waitForToast("房间信息已更新");
        waitForText(room, "2人已准备, 1人未准备");
        // Index 2 is the third player in the order the server listed them.
        assertEquals("笔下生花", CompCodeManager.getInstance().getRoomPlayers().get(2).getPlayer().getNickName());
        // the server no longer has me in a room
        server.setReply(ROOM + "getRoomInfo.php", json("{'status':'SUCCESS','encoding':'none','value':'你已不在房间中'}"));
        room.findViewById(R.id.ivUpdate).performClick();
        waitUntil(() -> dialogText().contains("你已经不在此房间了。"));
        assertNull(CompCodeManager.getInstance().getCurRoom());
    }
}
