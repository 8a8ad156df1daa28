/*
 * Exercises the app's writing features end to end under Robolectric, always starting from the
 * writing home reached by openWriteHome. Each test drives screens by clicking views, list rows,
 * dialog buttons and operation-grid items, and uses next to get the activity a screen has just
 * started, so the steps must run in order. Results are checked in three places: the visible text
 * of activities and dialogs, the rows held by the local DAOs, and the requests recorded by the
 * stub server. Where a screen fetches data, the test sets the server reply before opening that
 * screen.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.model.ModelNovel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

public class WriteNovelTest extends WriteTestBase {

    @Test
    public void createdNovelIsListedOnTheWritingHome() {
        ActivityWriteNovelMainNew home = openWriteHome();
        // A fresh start has no novels, so the home shows its empty-list message before the first
        // one is created.
        assertTrue(text(home).contains("没有创建作品"));
        ModelNovel novel = createNovel(home, "山河故人", "青竹", "一个关于故乡的故事");
        assertEquals("青竹", novel.getAuthor());
        assertEquals("一个关于故乡的故事", novel.getInfo());
        assertTrue(novel.getSequence() > 0);
        // waitUntil polls until the home text shows the title, so the check does not depend on
        // when the list refresh finishes.
        waitUntil(() -> text(home).contains("山河故人"));
        assertEquals(1, LocalNovelDao.getInstance().loadAllNovels().size());
    }

    @Test
    public void deletedNovelLeavesItsChaptersAndIdeasInTheRecycleBin() {
        ActivityWriteNovelMainNew home = openWriteHome();
        ModelNovel novel = createNovel(home, "山河故人", "青竹", "一个关于故乡的故事");
        ActivityChapterList cl = openNovel(home, "山河故人");
        // Going back from the editor lets its leave-time work run, so the chapter is stored before
        // the book is deleted.
        pressBack(writeChapter(cl, "第1章 归乡", "　　火车进站了。"));
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        // The draft box lists a template idea; its row is found by visible text, given content,
        // and saved when the test presses back.
        clickRowIn(box.getWindow().getDecorView(), "好点子灵光一现");
        ActivityEditNovelIdea idea = next(box, ActivityEditNovelIdea.class);
        ((EditText) idea.findViewById(R.id.etContent)).setText("　　老屋的钥匙。");
        pressBack(idea);
        // The chapter list is finished and the home resumed so that the long-click hits the
        // current list.
        cl.finish();
        resume(home);

        // The long-click calls the list's item long-click listener directly, which shows the
        // delete confirmation dialog.
        longClickRow(home.findViewById(R.id.listView), "山河故人");
        assertTrue(dialogText().contains("你确定删除这本书吗"));
        clickDialogButton("确定");
        assertFalse(text(home).contains("山河故人"));
        assertTrue(LocalNovelDao.getInstance().loadAllNovels().isEmpty());
        assertTrue(LocalNovelChapterDao.getInstance().loadAllChapters(novel.getLocalId()).isEmpty());
        assertTrue(NovelIdeaDao.getInstance().loadNovelIdeas(novel.getLocalId()).isEmpty());
        // the chapter and the one idea with content are kept; empty ideas are not
        assertEquals(2, RecycleDao.getInstance().loadAll().size());
        // Deleting a local book sends no request to the backup deletion endpoint.
        assertTrue(server.getRequests("/Novel/v3/deleteBackupBook.php").isEmpty());
    }

    @Test
    public void writingTimeAndWordsAreUploadedAndShownByMonth() {
        ActivityWriteNovelMainNew home = openWriteHome();
        // the statistics need an account
        home.findViewById(R.id.ivMore).performClick();
        latestDialog().findViewById(R.id.tvWriteData).performClick();
        // nextIntent only peeks at the started intent, so the login screen is checked without
        // being consumed; login() then signs in directly.
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(home).getComponent().getClassName());
        login();

        createNovel(home, "山河故人", "青竹", "一个关于故乡的故事");
        ActivityChapterList cl = openNovel(home, "山河故人");
        ActivityEditChapterDetail ed = writeChapter(cl, "第1章", "　　火车进站了。");
        pressBack(ed);
        // The upload happens after leaving the editor, and the wait stops once exactly one upload
        // request is recorded.
        waitUntil(() -> server.getRequests("/Novel/v3/uploadWriteData.php").size() == 1);
        StubServer.Request upload = server.getRequests("/Novel/v3/uploadWriteData.php").get(0);
        assertEquals("9", upload.params.get("wordCount"));
        assertEquals("0", upload.params.get("bookId"));
        // The openId is the one that login() signs in with.
        assertEquals("open10001", upload.params.get("openId"));

        // The reply dates are built from the current month so that both entries count toward this
        // month's totals.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        server.setReply("/Novel/v3/getWriteData.php", "{\"status\":\"SUCCESS\",\"value\":["
                + "{\"date\":\"" + month + "-01\",\"second\":3600,\"wordCount\":3200},"
                + "{\"date\":\"" + month + "-02\",\"second\":1800,\"wordCount\":1500}],\"encoding\":\"none\"}");
        home.findViewById(R.id.ivMore).performClick();
        latestDialog().findViewById(R.id.tvWriteData).performClick();
        ActivityWriteData data = next(home, ActivityWriteData.class);
        // Worked totals: 3200 + 1500 = 4700 words, and 3600 + 1800 = 5400 seconds, which is 90
        // minutes.
        waitUntil(() -> text(data).contains("本月累计写作4700字，用时90分钟"));
        // the leaderboard is left out in the tool mode of the install day
        assertEquals(View.GONE, data.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void writingModeOpensTheWritingHomeAndTheWritingLeaderboard() {
        openWriteHome();
        // mainTab was set by openWriteHome to the tabs the app start landed on.
        ActivityMainTab main = mainTab;
        // 个人 → 设置 → 阅读模式, then 我的 → 设置 → 写作模式
        main.getTabHost().setCurrentTab(3);
        // idle lets the tab switch run before the current activity is read.
        idle();
        Activity mine1 = main.getCurrentActivity();
        mine1.findViewById(R.id.ivSet).performClick();
        ActivitySetting setting = next(mine1, ActivitySetting.class);
        setting.findViewById(R.id.llChangeReadMode).performClick();
        ActivityMainTab readMain = next(setting, ActivityMainTab.class);
        // In the reading-mode tabs, the screen with the settings icon sits at index 4 rather than
        // 3.
        readMain.getTabHost().setCurrentTab(4);
        idle();
        Activity mine = readMain.getCurrentActivity();
        mine.findViewById(R.id.ivSet).performClick();
        setting = next(mine, ActivitySetting.class);
        setting.findViewById(R.id.llChangeWriteMode).performClick();
        ActivityMainTab writeMain = next(setting, ActivityMainTab.class);
        assertTrue(text(writeMain).contains("创作"));
        // After switching back to writing mode, the current tab is the writing home again.
        assertTrue(writeMain.getCurrentActivity() instanceof ActivityWriteNovelMainNew);

        login();
        ActivityWriteNovelMainNew home = (ActivityWriteNovelMainNew) writeMain.getCurrentActivity();
        home.findViewById(R.id.ivMore).performClick();
        latestDialog().findViewById(R.id.tvWriteData).performClick();
        ActivityWriteData data = next(home, ActivityWriteData.class);
        data.findViewById(R.id.btnRight).performClick();
        ActivityWriteDataTop top = next(data, ActivityWriteDataTop.class);
        // The leaderboard text is awaited, because its content arrives from the stub server.
        waitUntil(() -> text(top).contains("1. 墨染青衣"));
        assertTrue(text(top).contains("今日已码8600字，用时180分钟"));
        // The leaderboard request carries the signed-in openId.
        assertEquals("open10001", server.getRequests("/Novel/v3/getWriteDataPop.php").get(0).params.get("openId"));
    }

    @Test
    public void pcWritingAddressIsCopiedAndWebLoginIsScanned() throws Exception {
        ActivityWriteNovelMainNew home = openWriteHome();
        home.findViewById(R.id.tvWebUrl).performClick();
        assertTrue(dialogText().contains("电脑同步写作网址"));
        clickDialogButton("复制到粘贴板");
        // The copy button places the site address on the system clipboard, which is read back
        // here.
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.writer-site.example/author/login.html",
                clip.getPrimaryClip().getItemAt(0).getText().toString());

        // 扫码登录 needs an account
        home.findViewById(R.id.tvWebUrl).performClick();
        clickDialogButton("扫码登录");
        // Before signing in, 扫码登录 leads to the password login screen instead of the scanner.
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(home).getComponent().getClassName());
        login();
        home.findViewById(R.id.tvWebUrl).performClick();
        clickDialogButton("扫码登录");
        // After signing in, the permission explanation dialog appears first; the test then grants
        // the camera and calls onRequestPermissionsResult itself with the scan request code.
        assertTrue(dialogText().contains("扫描二维码需要此权限"));
        latestDialog().findViewById(R.id.buttonOne).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(ActivityWriteNovelMainNew.RC_PERMISSION_SCAN_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the scanner intent is started, and its action identifies the
        // zxing scan.
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(Intents.Scan.ACTION, scan.getAction());

        // the camera reads the QR code shown by the writing site
        String code = StubServer.encode("ytnovelweblogin:8f3a2c", "decodeKey");
        // The scanned string is handed back as the scanner's RESULT extra, just as a finished scan
        // would return it.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        waitUntil(() -> "电脑端登录成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request login = server.getRequests("/Novel/v3/loginQrCode.php").get(0);
        // The QR login request body carries the scanned string unchanged, together with the
        // signed-in openId.
        assertTrue(login.body.contains("\"qrcode\":\"" + code + "\""));
        assertTrue(login.body.contains("\"openId\":\"open10001\""));

        // any other code is shown and can be copied
        home.findViewById(R.id.ivMore).performClick();
        // The camera was granted earlier in this test, so the scan entry in the more menu starts
        // the scanner directly.
        latestDialog().findViewById(R.id.tvScan).performClick();
        scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, StubServer.encode("会员卡号 6217", "decodeKey")));
        // dialogText joins the dialog's texts with "|", so the title and the scanned content
        // appear as 扫描结果|会员卡号 6217.
        assertTrue(dialogText().contains("扫描结果|会员卡号 6217"));
        clickDialogButton("复制");
        // The copy button puts the scanned text itself on the clipboard.
        assertEquals("会员卡号 6217", clip.getText().toString());
    }

    @Test
    public void anOrdinaryQrCodeIsShownAsScanned() {
        ActivityWriteNovelMainNew home = openWriteHome();
        // The camera is granted before the scan entry is clicked, so that getNextStartedActivity
        // can pick up the scanner intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.ivMore).performClick();
        latestDialog().findViewById(R.id.tvScan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        // a web address, not a code of the writing site
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "http://www.example.com/shop?id=6217"));
        // A plain web address that is not a writing-site code still ends in the scan result
        // dialog.
        assertTrue(dialogText().contains("扫描结果"));
    }

    @Test
    public void helpAndGuidesOpenFromTheWritingScreens() {
        ActivityWriteNovelMainNew home = openWriteHome();
        home.findViewById(R.id.ivMore).performClick();
        latestDialog().findViewById(R.id.tvWriteGuide).performClick();
        ActivityWriteGuide guide = next(home, ActivityWriteGuide.class);
        // The WebView shadow records the last loaded URL, which is matched only by its file name.
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("writeGuide.html"));
        // btnRight on the guide screen opens the signing policy screen.
        guide.findViewById(R.id.btnRight).performClick();
        ActivitySignPolicy policy = next(guide, ActivitySignPolicy.class);
        assertTrue(text(policy).contains("签约政策"));

        createNovel(home, "山河故人", "青竹", "一个关于故乡的故事");
        ActivityChapterList cl = openNovel(home, "山河故人");
        // 查看帮助 is one item of the chapter list's operation grid and opens the novel help page.
        clickOp(cl, "查看帮助");
        ActivityWriteNovelHelp help = next(cl, ActivityWriteNovelHelp.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("writeNovelHelp.html"));
        ActivityEditChapterDetail ed = writeChapter(cl, "第1章", "　　火车进站了。");
        ed.findViewById(R.id.btnHelp).performClick();
        ActivityWriteChapterHelp chapterHelp = next(ed, ActivityWriteChapterHelp.class);
        // The length check only confirms that some help text was shown.
        assertTrue(text(chapterHelp).length() > 20);
    }
}
