/*
 * Robolectric tests that run the app from its loading screen to the tabbed main screen, and check
 * what happens there and what reaches the app from outside. They cover the back-to-exit question,
 * the start-up popups (VIP prompt, daily book, update check), the home audio control, shared text
 * files, links, push taps, foreground use time, notification channels and a foreign screen on top.
 * Each test sets preferences first, then starts screens through the inherited startApp,
 * startLoading, show and open, which keep activity controllers so later steps can pause, resume or
 * hand new intents to the main tabs. The test server records every request, so many assertions
 * read request counts and params. idle and waitUntil are called after most steps because the app's
 * work is posted to the main looper or finishes later.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.audios.ActivityAudioChapterList;
import com.soltenor.ytnovel.audios.ActivityBookPlayer;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** A1-06..A1-12, A1-28, A1-29: the main tabs and what reaches the app from outside. */
public class MainTabTest extends MineScreens {

    /**
     * The update-check path: how many requests it received tells a test whether a start ended with
     * the update check rather than another popup.
     */
    private static final String UPDATE = "/BestNovel/checkAppUpate.php";

    /**
     * Sends a full down/up pair of back key events, then idles so that any dialog the press opened
     * is showing before the caller reads it.
     */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Builds a push message as the push receiver hands it over: the content is the JSON payload
     * with msgType and ext, and notified marks it as a tapped notification.
     */
    private static MiPushMessage push(String content, boolean notified) {
        MiPushMessage m = new MiPushMessage();
        m.setContent(content);
        m.setNotified(notified);
        return m;
    }

    /**
     * Today's date in the yyyy-MM-dd form the app stores under lastPopRecommendDate, so the stored
     * string can be compared directly.
     */
    private static String today() {
        return MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
    }

    @Test
    public void backOnTheTabsAsksThenExits() {
        ActivityMainTab tabs = startApp();
        dismissDialogs();
        ActivityMine mine = openMineTab(tabs);
        // Back is sent to the hosting tabs activity while the 我的 tab is current; the question
        // names the app through R.string.app_name.
        pressBack(tabs);
        assertTrue(dialogText().contains("您确定要退出" + app.getString(R.string.app_name) + "吗?"));
        clickDialog(R.id.buttonTwo); // 取消
        assertFalse(tabs.isFinishing());
        pressBack(tabs);
        clickDialog(R.id.buttonOne);
        assertTrue(tabs.isFinishing());
        // Confirming finishes the host, and the embedded tab activity finishes with it.
        assertTrue(mine.isFinishing());
    }

    private ActivityMine openMineTab(ActivityMainTab tabs) {
        // Index 4 is the fifth and last tab, 我的; the tabs' current activity is then the
        // ActivityMine instance.
        tabs.getTabHost().setCurrentTab(4);
        idle();
        return (ActivityMine) tabs.getCurrentActivity();
    }

    @Test
    public void laterStartShowsOnlyTheVipPromptAtMostThreeTimes() {
        // With the install date a week back and an hour of use, this start is no longer the
        // install day, so the VIP prompt can show and is counted in promptBuyVipCount.
        installedLastWeek();
        ActivityMainTab tabs = startApp();
        assertTrue(dialogText().contains("开通会员去掉广告，享受清爽极速使用体验。"));
        assertEquals(1, PreferencesUtil.getInstance(app).getInt("promptBuyVipCount"));
        assertEquals("at most one popup", 0, server.getRequests(UPDATE).size());
        clickDialog(R.id.buttonOne); // 去开通: a guest is asked to log in first
        assertTrue(nextStartedIs(tabs, ActivityLoginByPassword.class));
        // Takes the login intent off the tabs' queue of started activities.
        nextStarted(tabs);

        // With the counter at 3 the prompt is not offered again; the wait ends on whichever other
        // start-up action comes instead, the update request or the book popup, and the counter
        // must stay 3.
        PreferencesUtil.getInstance(app).putInt("promptBuyVipCount", 3);
        startApp();
        waitUntil(() -> server.getRequests(UPDATE).size() > 0 || shownDialogWith(R.id.ivBookCover));
        assertEquals(3, PreferencesUtil.getInstance(app).getInt("promptBuyVipCount"));
    }

    /**
     * True only while the latest dialog is still showing and holds the given view id, which tells
     * the start-up popups apart (ivBookCover marks the daily book).
     */
    private static boolean shownDialogWith(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    @Test
    public void dailyRecommendedBookPopsOncePerDay() {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        // Waiting for the pop book as well as the started activity makes sure the daily book has
        // loaded before the main tabs decide which popup to show.
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null
                && GlobalManager.getInstance().getMalePopBook() != null);
        ActivityMainTab tabs = open(loading, ActivityMainTab.class);
        waitUntil(() -> shownDialogWith(R.id.ivBookCover));
        // Showing the popup stores today's date, and that stored date is what limits the popup to
        // once a day.
        assertEquals(today(), PreferencesUtil.getInstance(app).getString("lastPopRecommendDate"));
        assertEquals(0, server.getRequests(UPDATE).size());
        clickDialog(R.id.btnRead);
        Intent read = nextStarted(tabs);
        assertEquals(ActivityOnlineBookReader.class.getName(), read.getComponent().getClassName());
        // The book opened is the female or male pop book, according to BusinessUtil.likeFemale, so
        // the test picks the same one before comparing ids.
        ModelBook popped = (BusinessUtil.likeFemale() ? GlobalManager.getInstance().getFemalePopBook()
                : GlobalManager.getInstance().getMalePopBook()).getBook();
        assertEquals(popped.getBookId(), ((ModelBook) read.getSerializableExtra("book")).getBookId());

        // the same day: no book, the update check runs instead
        server.clearRequests();
        // The request log was cleared just above, so exactly one update request is expected for
        // this second start alone.
        startApp();
        waitUntil(() -> server.getRequests(UPDATE).size() == 1);
        assertFalse(shownDialogWith(R.id.ivBookCover));
    }

    @Test
    public void updateFromTheStartDownloadsAndInstalls() throws Exception {
        // The reply offers 2.0.0 with apkSize 1048576 bytes, which the dialog shows as 1.00M
        // (1048576 / 1024 / 1024 = 1.00); the check on the download URI below shows {base} in
        // apkUrl is replaced by the server's base URL.
        server.setReply(UPDATE, "{\"status\":\"SUCCESS\",\"value\":{\"hasUpate\":true,\"versionName\":\"2.0.0\","
                + "\"apkUrl\":\"{base}/files/ytnovel-2.0.0.apk\",\"updateLog\":\"1,书架支持分组\",\"md5\":\"\","
                + "\"apkSize\":1048576,\"packageName\":\"\",\"appstoreEnable\":1},\"encoding\":\"none\"}");
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        startLoading(); // install day, tool tabs: no VIP prompt, no book: the update check
        waitUntil(() -> shownDialogWith(R.id.umeng_update_content));
        assertTrue(dialogText().contains("最新版本:2.0.0\n新版本大小:1.00M\n\n更新内容\n1,书架支持分组"));
        assertTrue(shown(dialog().findViewById(R.id.umeng_update_id_ok_appstore)));
        clickDialog(R.id.umeng_update_id_ok);
        assertEquals("已加入下载", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = Shadow.extract(dm);
        // Exactly one download was queued, but its id is not returned to the test, so the loop
        // tries ids from 0 upward until the shadow holds a request.
        assertEquals(1, sdm.getRequestCount());
        long id = 0;
        while (sdm.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = sdm.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        assertEquals(server.getBaseUrl() + "/files/ytnovel-2.0.0.apk", shadowRequest.getUri().toString());

        // the system finishes the download: the app asks to allow installing unknown apps
        File apk = new File(Uri.parse(shadowRequest.getDestination().toString()).getPath());
        // The test writes two bytes to the request's destination itself, so the completion handler
        // finds a file at that path.
        Files.write(apk.toPath(), new byte[]{0x50, 0x4b});
        // The broadcast carries the id found above; the app answers by starting the
        // unknown-app-sources settings screen with the apk path in the "path" extra, instead of
        // installing straight away.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent allow = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertEquals(apk.getPath(), allow.getStringExtra("path"));
    }

    @Test
    public void playingAudioBookIsControlledFromHome() {
        ActivityMainTab tabs = startApp();
        dismissDialogs();
        // Nothing is playing yet, so the home audio control starts hidden.
        assertFalse(shown(tabs.findViewById(R.id.llAudioControl)));

        // The audio URL points at the test server, and ShadowMediaPlayer is given 600000 ms of
        // media with no preparation delay, so playback can reach PLAYING.
        server.setReply("/BestNovel/audio/getAudioUrl.php",
                "{\"status\":\"SUCCESS\",\"value\":\"{base}/files/audio9001.mp3\",\"encoding\":\"decodeKey\"}");
        String url = server.getBaseUrl() + "/files/audio9001.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A minimal audio book, parsed with Gson from server-style JSON, reaches the chapter list
        // through its BOOK extra.
        ModelAudioBook book = new com.google.gson.Gson().fromJson(
                "{\"id\":801,\"name\":\"海上听风\",\"anchor\":\"阿远\",\"coverImage\":\"\"}", ModelAudioBook.class);
        ActivityAudioChapterList chapters = show(ActivityAudioChapterList.class,
                new Intent().putExtra(ActivityAudioChapterList.BOOK, book));
        ListView list = (ListView) chapters.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() > 0);
        clickRow(list, 0);
        // Waits on the shared AudioPlayerManager's state; only then is the player screen's intent
        // checked.
        waitUntil(() -> AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING);
        assertTrue(nextStartedIs(chapters, ActivityBookPlayer.class));

        // Resuming the tabs is when the control is checked again, and it must now show because
        // something is playing.
        returnTo(tabs);
        assertTrue(shown(tabs.findViewById(R.id.llAudioControl)));
        tabs.findViewById(R.id.llAudioControl).performClick();
        assertEquals(ActivityBookPlayer.class.getName(), nextStarted(tabs).getComponent().getClassName());

        // A1-29: the headset is pulled out: playing stops
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // A headset-plug broadcast with state 0 means unplugged; idle lets the receiver run before
        // the state is read.
        idle();
        assertEquals(AudioPlayerManager.PlayState.PAUSED, AudioPlayerManager.getInstance().getState());
        // the headset's play/pause button goes on playing
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClassName(app, "com.soltenor.ytnovel.receivers.MediaKeyEventReceiver")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // The media-button intent is addressed explicitly to the app's receiver class; a
        // play/pause key-up while paused resumes playback.
        idle();
        assertEquals(AudioPlayerManager.PlayState.PLAYING, AudioPlayerManager.getInstance().getState());

        // long-press hides the control for this session
        tabs.findViewById(R.id.llAudioControl).performLongClick();
        // Confirming hides the control, and it stays hidden after the tabs are resumed again, so
        // the choice outlives a resume.
        clickDialog(R.id.buttonOne);
        assertFalse(shown(tabs.findViewById(R.id.llAudioControl)));
        returnTo(tabs);
        assertFalse(shown(tabs.findViewById(R.id.llAudioControl)));
    }

    @Test
    public void txtSharedFromAnotherAppOpensInTheLocalReader() throws Exception {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        File txt = new File(app.getExternalFilesDir(null), "雨夜笔记.txt");
        Files.write(txt.toPath(), "第一章 雨夜\n窗外的雨下了一整夜。".getBytes("utf-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        // The entry screen finishes at once and starts the main tabs, which then open the local
        // reader.
        ActivityFromOutAppStart entry = show(ActivityFromOutAppStart.class, view);
        assertTrue(entry.isFinishing());
        ActivityMainTab tabs = open(entry, ActivityMainTab.class);
        Intent reader = nextStarted(tabs);
        assertEquals(ActivityLocalBookReader.class.getName(), reader.getComponent().getClassName());
        // The shared file is stored under its absolute path, named after the file without .txt,
        // with the path's String.hashCode as its book id.
        ModelBook book = BookDao.getInstance().getBookByPath(txt.getAbsolutePath());
        assertEquals("雨夜笔记", book.getBookName());
        assertEquals(txt.getAbsolutePath().hashCode(), book.getBookId());
        // The saved outside intent is cleared once handled, so a later start does not open it
        // again.
        assertNull(GlobalManager.getInstance().getFromOutAppIntent());
    }

    @Test
    public void txtFromAnotherAppBeforeConsentGoesToTheStart() throws Exception {
        File txt = new File(app.getExternalFilesDir(null), "a.txt");
        Files.write(txt.toPath(), "文字".getBytes("utf-8"));
        ActivityFromOutAppStart entry = show(ActivityFromOutAppStart.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain"));
        // Without privacyPrompt set, the entry screen sends the user to the loading screen and
        // keeps no outside intent for later.
        assertTrue(nextStartedIs(entry, ActivityLoading.class));
        assertNull(GlobalManager.getInstance().getFromOutAppIntent());
    }

    @Test
    public void bookLinksOpenTheBookDetail() {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        // a web page link: xxx://book?id=1001
        ActivityWebCall call = show(ActivityWebCall.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ytnovel://book?id=1001")));
        waitUntil(call::isFinishing);
        // The book id from the link's id parameter is sent to getNovelByIdV2 as bookId.
        assertEquals("1001", server.getRequests("/BestNovel/vv/getNovelByIdV2.php").get(0).params.get("bookId"));
        Intent detail = nextStarted(call); // the latest first: over the main tabs it started
        assertEquals(YtActivityBookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, ((ModelBook) detail.getSerializableExtra(YtActivityBookDetail.BOOK)).getBookId());
        // The main tabs were started before the detail screen, so once the detail intent is taken,
        // the tabs intent is next in the queue.
        assertTrue(nextStartedIs(call, ActivityMainTab.class));
        nextStarted(call);

        ActivityWebCall other = show(ActivityWebCall.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ytnovel://topic?id=5")));
        // A topic link leaves the screen finishing right after it shows, with nothing else
        // asserted.
        assertTrue(other.isFinishing());

        // the app's own scheme: yingtaoapp://...?bookId=1002
        ActivityFromOutAppStart entry = show(ActivityFromOutAppStart.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yingtaoapp://open?bookId=1002")));
        ActivityMainTab tabs = open(entry, ActivityMainTab.class);
        waitUntil(() -> nextStartedIs(tabs, YtActivityBookDetail.class));
        // This is the second getNovelByIdV2 request (index 1), and it carries 1002 from the
        // scheme's bookId parameter.
        assertEquals("1002", server.getRequests("/BestNovel/vv/getNovelByIdV2.php").get(1).params.get("bookId"));
    }

    @Test
    public void pushNotificationTapsOpenWhatTheyAreAbout() {
        ActivityMainTab tabs = startApp();
        dismissDialogs();
        // The base intent carries the push receiver's action and is limited to the app's package;
        // each message is sent as a copy with its own EXTRA_MESSAGE.
        Intent click = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());

        // type 2: a book was updated
        app.sendBroadcast(new Intent(click).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                push("{\"msgType\":2,\"ext\":\"1001\"}", true)));
        waitUntil(() -> nextStartedIs(tabs, YtActivityBookDetail.class));
        nextStarted(tabs);
        // type 0: a private message: the message center
        app.sendBroadcast(new Intent(click).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                push("{\"msgType\":0,\"ext\":\"\"}", true)));
        idle();
        // The message center is started from the application context, so its intent is read from
        // the application's queue and not from the tabs'.
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessageCenter.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.getBooleanExtra("fromPushMsg", false));

        // the push opened the main tabs: type 4 checks for an update, type 3 shows the shelf
        server.clearRequests();
        // deliverToMain pauses the tabs, hands them this intent with the message under
        // key_message, then resumes them.
        deliverToMain(new Intent(app, ActivityMainTab.class)
                .putExtra("key_message", push("{\"msgType\":4,\"ext\":\"\"}", true)));
        waitUntil(() -> server.getRequests(UPDATE).size() == 1);
        deliverToMain(new Intent(app, ActivityMainTab.class)
                .putExtra("key_message", push("{\"msgType\":3,\"ext\":\"\"}", true)));
        // Type 3 switches to tab index 3, the shelf.
        assertEquals(3, tabs.getTabHost().getCurrentTab());
    }

    /**
     * Consent given in the privacy dialog: that is when MyApp starts watching the activities
     * (a process started with consent does it in onCreate, before any test code runs).
     */
    private ActivityMainTab startAgreeing() {
        // privacyPrompt is left unset, so the loading screen shows the privacy dialog, and
        // buttonOne gives consent.
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        org.robolectric.android.controller.ActivityController<ActivityLoading> loadingScreen =
                Robolectric.buildActivity(ActivityLoading.class).setup();
        idle();
        ActivityLoading loading = loadingScreen.get();
        dialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        main = open(loading, ActivityMainTab.class);
        // the loading screen finished itself: the system stops it once the main tabs show
        loadingScreen.pause().stop().destroy();
        idle();
        dismissDialogs();
        return main;
    }

    @Test
    public void useTimeCountsOnlyInTheForeground() {
        installedLastWeek();
        ActivityMainTab tabs = startAgreeing();
        long before = PreferencesUtil.getInstance(app).getLong("useTime");
        // Nine seconds of main-looper time add 9 to useTime, one per second while the app is in
        // the foreground.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(before + 9, PreferencesUtil.getInstance(app).getLong("useTime"));

        // in the background the count stops; back in the foreground it goes on
        backgroundMainFor(Duration.ofSeconds(30));
        // Thirty seconds in the background add nothing; three more seconds after the return bring
        // the total to before + 12.
        assertEquals(before + 9, PreferencesUtil.getInstance(app).getLong("useTime"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before + 12, PreferencesUtil.getInstance(app).getLong("useTime"));
    }

    @Test
    public void notificationChannelsAreCreatedAtStart() {
        startApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String channel : new String[]{"txtControl", "audioControl", "chat"}) {
            // The channel id doubles as the failure message, so a missing channel is named.
            assertNotNull(channel, nm.getNotificationChannel(channel));
        }
    }

    @Test
    public void aForeignScreenFirstOnTopIsReportedAndClosed() {
        startAgreeing();
        // The main tabs are stopped before the foreign screen starts, so that screen is the first
        // on top.
        mainToBackground();
        server.clearRequests();
        Activity foreign = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        assertTrue(foreign.isFinishing());
        waitUntil(() -> server.getRequests("/TxtBook/addAppEvent.php").size() > 0);
        // The report's eventname starts with the class name of the screen that was closed.
        assertTrue(server.getRequests("/TxtBook/addAppEvent.php").get(0).params.get("eventname")
                .startsWith("android.app.Activity"));
    }
}
