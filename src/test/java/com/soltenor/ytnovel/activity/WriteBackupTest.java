/*
 * Tests the writing side's cloud features: backing up a local novel with its chapters and ideas,
 * server refusals, the once-a-day prompt on leaving, restoring whole books or single chapters, the
 * cloud recycle bin, other accounts' backups, syncing the chapter order and draft-box images.
 * novelWithChapter builds a logged-in novel with one chapter and leaves its chapter list open.
 * backUp runs the backup dialog until a given message appears, and cloudPage opens the cloud list.
 * The fields home and novel are set by these steps and read later, so a test must fill them before
 * using cloudPage or novel. The checks read the requests the server recorded and what the local
 * DAOs stored.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

public class WriteBackupTest extends WriteTestBase {

    /**
     * The writing home screen. Every test sets it, directly or through novelWithChapter, before
     * cloudPage or openNovel use it.
     */
    private ActivityWriteNovelMainNew home;
    /**
     * The novel made by createNovel; it is only set in tests that create one.
     */
    private ModelNovel novel;

    /** App start → login → a new novel with one chapter, its chapter list open. */
    private ActivityChapterList novelWithChapter() {
        home = openWriteHome();
        login();
        novel = createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        ActivityChapterList cl = openNovel(home, "雪落长安");
        // Back leaves the chapter editor, and resume brings the chapter list to the front again so
        // its rows show the new chapter.
        pressBack(writeChapter(cl, "第1章 初雪", "　　那年冬天，长安下了一场雪。"));
        resume(cl);
        return cl;
    }

    /** CL OP "备份到云端" → "立即备份", waiting for the chain to end with the given message. */
    private void backUp(ActivityChapterList cl, String endMessage) {
        clickOp(cl, "备份到云端");
        clickDialogButton("立即备份");
        // The backup sends the book first, then its chapters, then its ideas: chapter requests
        // carry the book's remote id, and a failed chapter stops the idea uploads. The dialog text
        // is the only sign that the whole chain has ended.
        waitUntil(() -> dialogText().contains(endMessage));
    }

    private void backUp(ActivityChapterList cl) {
        // Waits for the message of a backup that succeeds.
        backUp(cl, "备份完成");
    }

    /** W → page 服务器 (cloud backups). */
    private ListView cloudPage() {
        home.findViewById(R.id.btnServer).performClick();
        // The backup column heading appears only once the list reply has been drawn.
        waitUntil(() -> text(home).contains("最后备份时间"));
        return (ListView) listWith(home.getWindow().getDecorView(), "最后备份时间");
    }

    @Test
    public void backupSendsTheNovelItsChaptersAndIdeas() {
        ActivityChapterList cl = novelWithChapter();
        // An idea is changed in the draft box, so the backup must send the new content.
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        clickRowIn(box.getWindow().getDecorView(), "挖坑和填坑");
        ActivityEditNovelIdea idea = next(box, ActivityEditNovelIdea.class);
        ((EditText) idea.findViewById(R.id.etContent)).setText("　　玉佩的来历。");
        pressBack(idea);

        backUp(cl);
        StubServer.Request book = server.getRequests("/Novel/v3/backupNovel.php").get(0);
        assertEquals("POST", book.method);
        assertEquals("雪落长安", book.params.get("name"));
        assertEquals("青竹", book.params.get("author"));
        assertEquals("长安城里的旧事", book.params.get("briefInfo"));
        assertEquals(String.valueOf(novel.getSequence()), book.params.get("sequence"));
        assertEquals("open10001", book.params.get("openId"));
        StubServer.Request chapter = server.getRequests("/Novel/v3/backupChapter.php").get(0);
        // 301 is the remote id the server gave the book, which the chapter request carries.
        assertEquals("301", chapter.params.get("bookId"));
        assertEquals("第1章 初雪", chapter.params.get("title"));
        assertEquals("　　那年冬天，长安下了一场雪。", chapter.params.get("content"));
        List<StubServer.Request> ideas = server.getRequests("/Novel/v3/backupNovelIdea.php");
        // One request for each idea of the novel: there are five, and deleting one in another test
        // leaves four.
        assertEquals(5, ideas.size());
        assertTrue(ideas.stream().anyMatch(r -> "　　玉佩的来历。".equals(r.params.get("content"))));

        // the remote ids and upload times are kept, and the row shows the backup
        assertEquals(301, LocalNovelDao.getInstance().loadNovel(novel.getLocalId()).getRemoteId());
        ModelNovelChapter saved = chaptersOf(novel).get(0);
        assertEquals(5101, saved.getRemoteId());
        // An upload time not earlier than the last change is what marks a chapter as backed up;
        // the second backup below depends on it to send nothing.
        assertTrue(saved.getLastUploadTime() >= saved.getLastUpdateTime());
        // The book's version code is stored under its remote id; another test lowers it so that
        // the cloud copy counts as newer.
        assertEquals(9, NovelVersionCodeDao.getInstance().getNovelVersionCode(301));
        assertTrue(text(cl).contains("上次云端备份时间:"));

        // nothing changed since: a second backup sends nothing
        server.clearRequests();
        backUp(cl);
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void backupNeedsAnAccountAndShowsTheServersRefusal() {
        home = openWriteHome();
        novel = createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        ActivityChapterList cl = openNovel(home, "雪落长安");
        clickOp(cl, "备份到云端");
        // Without a login, the backup menu entry starts the password login screen instead of the
        // dialog.
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(cl).getComponent().getClassName());
        login();
        pressBack(writeChapter(cl, "第1章 初雪", "　　那年冬天。"));
        resume(cl);
        // The chapter upload fails with this message, which the backup dialog must show.
        server.setFailed("/Novel/v3/backupChapter.php", "今日备份次数已达上限");
        backUp(cl, "今日备份次数已达上限");
        // The failed chapter keeps remote id 0, and the chain stops before any idea is uploaded.
        assertEquals(0, chaptersOf(novel).get(0).getRemoteId());
        assertTrue(server.getRequests("/Novel/v3/backupNovelIdea.php").isEmpty());
    }

    @Test
    public void leavingWithUnsavedChangesOffersABackupOncePerDay() {
        ActivityChapterList cl = novelWithChapter();
        // btnShowOp opens the operations drawer, so the first back only closes it and the second
        // leaves the screen.
        cl.findViewById(R.id.btnShowOp).performClick();
        idle();
        cl.onBackPressed(); // closes the drawer first
        idle();
        cl.onBackPressed();
        idle();
        assertTrue(dialogText().contains("作品有修改后及时备份到云端"));
        // 今天不提示 stores today's date under notPromptBackUpDate and still finishes the screen.
        clickDialogButton("今天不提示");
        assertTrue(cl.isFinishing());
        // Today's date is built in the same format, so the check holds on any day.
        String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        assertEquals(today, PreferencesUtil.getInstance(app).getString("notPromptBackUpDate"));
        ActivityChapterList again = openNovel(home, "雪落长安");
        // With today's date stored, the same two backs finish the reopened list without the
        // prompt.
        again.onBackPressed();
        idle();
        again.onBackPressed();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void cloudBackupIsRestoredToThePhone() {
        home = openWriteHome();
        login();
        ListView cloud = cloudPage();
        // all=0 asks only for enabled backups; the recycle bin later asks with all=1.
        assertEquals("0", server.getRequests("/Novel/v3/getNovelList.php").get(0).params.get("all"));
        clickRow(cloud, "雪落长安");
        ActivityServerNovelChapterList list = next(home, ActivityServerNovelChapterList.class);
        waitUntil(() -> text(list).contains("第3章 灯会"));
        list.findViewById(R.id.btnRight).performClick();
        clickDialogButton("立即恢复");
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The ideas may still be stored after the success toast, so the test also waits for both
        // of them before reading the book.
        waitUntil(() -> NovelIdeaDao.getInstance().loadNovelIdeas(restored().getLocalId()).size() == 2);

        ModelNovel book = restored();
        assertEquals("青竹", book.getAuthor());
        assertEquals(1714000000000L, book.getSequence());
        List<ModelNovelChapter> chapters = chaptersOf(book);
        assertEquals(3, chapters.size());
        // Chapters come back newest first: the third chapter is at index 0 and the first at index
        // 2.
        assertEquals("第3章 灯会", chapters.get(0).getTitle());
        assertEquals(5002, chapters.get(1).getRemoteId());
        assertEquals("今天两更。", LocalNovelChapterDao.getInstance().loadChapterAuthorSay(chapters.get(1).getLocalId()));
        assertEquals("　　那年冬天，长安下了第一场雪。",
                LocalNovelChapterDao.getInstance().loadChapterContent(chapters.get(2).getLocalId()));
        assertEquals(9, NovelVersionCodeDao.getInstance().getNovelVersionCode(301));
        // restored rows count as backed up
        assertTrue(book.getLastUploadTime() >= book.getLastUpdateTime());
        // Once home is resumed, the local page lists the restored book.
        resume(home);
        home.findViewById(R.id.btnLocal).performClick();
        waitUntil(() -> text(home).contains("雪落长安"));
    }

    @Test
    public void failedDraftDownloadIsNotReportedAsRestored() {
        home = openWriteHome();
        login();
        // Only the idea download fails. The result must then be 恢复失败, with 恢复成功 never shown.
        server.setFailed("/Novel/v3/getNovelIdeaList.php", "网络繁忙");
        clickRow(cloudPage(), "雪落长安");
        ActivityServerNovelChapterList list = next(home, ActivityServerNovelChapterList.class);
        waitUntil(() -> text(list).contains("第3章 灯会"));
        list.findViewById(R.id.btnRight).performClick();
        clickDialogButton("立即恢复");
        waitUntil(() -> "恢复失败".equals(ShadowToast.getTextOfLatestToast()));
        // showedToast looks at every toast shown, not only the latest, so an early success toast
        // would also fail here.
        assertFalse(ShadowToast.showedToast("恢复成功"));
    }

    /**
     * Finds the restored copy by remote id 301, because its local id is only given during the
     * restore.
     */
    private static ModelNovel restored() {
        for (ModelNovel n : LocalNovelDao.getInstance().loadAllNovels()) {
            if (n.getRemoteId() == 301) return n;
        }
        throw new AssertionError("not restored");
    }

    @Test
    public void newerCloudVersionWarnsBeforeEditingAndSingleChaptersRestore() {
        ActivityChapterList cl = novelWithChapter();
        backUp(cl);
        // another phone backed up since: the server's version 9 beats the local 8
        NovelVersionCodeDao.getInstance().updateNovelVersionCode(301, 8);
        // Finishing the list means that openNovel makes a new one, which runs the version check
        // when it opens.
        cl.finish();
        ActivityChapterList again = openNovel(home, "雪落长安");
        waitUntil(() -> dialogText().contains("检测到你可能在其它设备备份了内容"));
        clickDialogButton("查看云端备份");
        // The button first requests the novel detail, and the chapter list starts only after that
        // reply, so the test waits for the start intent.
        waitUntil(() -> nextIntent(again) != null);
        assertEquals("301", server.getRequests("/Novel/v3/getNovelDetail.php").get(0).params.get("bookId"));
        ActivityServerNovelChapterList list = next(again, ActivityServerNovelChapterList.class);
        waitUntil(() -> text(list).contains("第2章 旧友"));
        clickRowIn(list.getWindow().getDecorView(), "第2章 旧友");
        ActivityServerChapterDetail detail = next(list, ActivityServerChapterDetail.class);
        assertTrue(text(detail).contains("城门外，他遇见了旧友。"));
        detail.findViewById(R.id.btnRight).performClick();
        clickDialogButton("立即恢复");
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
        List<ModelNovelChapter> chapters = chaptersOf(novel);
        // The cloud chapter is added next to the local one: two chapters, the restored one first
        // with remote id 5002.
        assertEquals(2, chapters.size());
        assertEquals("第2章 旧友", chapters.get(0).getTitle());
        assertEquals(5002, chapters.get(0).getRemoteId());
    }

    @Test
    public void chapterIsBackedUpAloneAndComparedWithTheCloud() {
        ActivityChapterList cl = novelWithChapter();
        ActivityEditChapterDetail ed = writeChapter(cl, "第2章 旧友", "　　城门外。");
        // a single chapter can be backed up only once the book is
        ed.findViewById(R.id.btnBackUp).performClick();
        assertTrue(dialogText().contains("请先回到上个界面云端备份整本书"));
        pressBack(ed);
        resume(cl);
        backUp(cl);

        // After the book backup, backing up one chapter alone is allowed.
        clickRowIn(cl.getWindow().getDecorView(), "第2章 旧友");
        ed = next(cl, ActivityEditChapterDetail.class);
        ((EditText) ed.findViewById(R.id.etContent)).setText("　　城门外，他遇见了旧友。");
        ed.findViewById(R.id.btnBackUp).performClick();
        clickDialogButton("确定");
        final ActivityEditChapterDetail editor = ed;
        waitUntil(() -> dialogText().contains("备份成功"));
        // Index 2: the book backup sent the two chapters first, so the single backup is the third
        // chapter request.
        StubServer.Request one = server.getRequests("/Novel/v3/backupChapter.php").get(2);
        assertEquals("　　城门外，他遇见了旧友。", one.params.get("content"));
        // The second 确定 on the success dialog opens the cloud copy of the chapter, requested with
        // id 5101.
        clickDialogButton("确定");
        ActivityChapterContentInServer inServer = next(editor, ActivityChapterContentInServer.class);
        waitUntil(() -> text(inServer).contains("那年冬天，长安下了第一场雪。"));
        assertEquals("5101", server.getRequests("/Novel/v3/getNovelChapterContentWeb.php").get(0).params.get("id"));

        ed.findViewById(R.id.btnBackUp).performClick();
        clickDialogButton("本地和云端对比");
        ActivityWebCompareText compare = next(ed, ActivityWebCompareText.class);
        // The compare page loads its HTML with loadDataWithBaseURL; a recorded load means the diff
        // reply has arrived.
        waitUntil(() -> shadowOf((android.webkit.WebView) compare.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        StubServer.Request diff = server.getRequests("/BestNovel/v3/getCompareServerTxt.php").get(0);
        assertEquals("5101", diff.params.get("chapterId"));
        // The local side is sent as the title, a blank line, the content, a blank line and the
        // author's-note heading with an empty note.
        assertEquals("第2章 旧友\n\n　　城门外，他遇见了旧友。\n\n作者的话：\n", diff.params.get("localContent"));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) compare.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL();
        // Text found only on the server side is wrapped in del tags in the returned page.
        assertTrue(page.data.contains("<del>第一场</del>"));
    }

    @Test
    public void cloudBackupIsDeletedAndRecoveredFromTheCloudRecycleBin() {
        home = openWriteHome();
        login();
        ListView cloud = cloudPage();
        // A long-press on a cloud row asks whether to delete it, and two confirmations come before
        // the request.
        longClickRow(cloud, "山河故人");
        assertTrue(dialogText().contains("是否从云端备份中删除此书"));
        clickDialogButton("确定");
        clickDialogButton("确定");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request delete = server.getRequests("/Novel/v3/deleteBackupBook.php").get(0);
        assertEquals("302", delete.params.get("remoteId"));
        // enable 0 moves the backup to the recycle bin; deleting it for good sends 2.
        assertEquals("0", delete.params.get("enable"));
        assertFalse(rows(cloud).contains("山河故人"));

        // The list reply is replaced so that the bin shows one deleted book and one normal book.
        server.setReply("/Novel/v3/getNovelList.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\",\"value\":["
                + "{\"id\":302,\"name\":\"山河故人\",\"enable\":0,\"updateTime\":\"2024-04-28 09:02:41\"},"
                + "{\"id\":301,\"name\":\"雪落长安\",\"enable\":1,\"updateTime\":\"2024-05-03 21:15:08\"}]}");
        home.findViewById(R.id.btnRecycle).performClick();
        idle();
        clickRowIn(home.getWindow().getDecorView(), "云端回收站");
        ActivityRecycleBinServerNovel bin = next(home, ActivityRecycleBinServerNovel.class);
        waitUntil(() -> text(bin).contains("状态:已删除"));
        // Index 1: the cloud page made the first list request, and the bin asks again with all=1
        // to include deleted books.
        assertEquals("1", server.getRequests("/Novel/v3/getNovelList.php").get(1).params.get("all"));
        clickRowIn(bin.getWindow().getDecorView(), "山河故人");
        clickDialogButton("恢复");
        waitUntil(() -> dialogText().contains("已恢复此书的云端备份"));
        assertEquals("302", server.getRequests("/Novel/v3/enableBackupBook.php").get(0).params.get("remoteId"));

        // a normal book lists its deleted chapters
        clickRowIn(bin.getWindow().getDecorView(), "雪落长安");
        ActivityRecycleBinServerChapter chapters = next(bin, ActivityRecycleBinServerChapter.class);
        waitUntil(() -> text(chapters).contains("第4章 番外"));
        clickRowIn(chapters.getWindow().getDecorView(), "第4章 番外");
        ActivityRecycleDetail detail = next(chapters, ActivityRecycleDetail.class);
        // The recycle detail shows the title and the content separated by a blank line.
        assertEquals("第4章 番外\n\n　　删掉的番外。", textOf(detail, R.id.tvDetail));
    }

    @Test
    public void cloudBackupIsDeletedForGood() {
        home = openWriteHome();
        login();
        // The bin gets a list holding only the one deleted book.
        server.setReply("/Novel/v3/getNovelList.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\",\"value\":["
                + "{\"id\":302,\"name\":\"山河故人\",\"enable\":0,\"updateTime\":\"2024-04-28 09:02:41\"}]}");
        home.findViewById(R.id.btnRecycle).performClick();
        idle();
        clickRowIn(home.getWindow().getDecorView(), "云端回收站");
        ActivityRecycleBinServerNovel bin = next(home, ActivityRecycleBinServerNovel.class);
        waitUntil(() -> text(bin).contains("山河故人"));
        clickRowIn(bin.getWindow().getDecorView(), "山河故人");
        // 彻底删除 is tapped twice: once among the row's options and once in the confirmation that
        // names the book.
        clickDialogButton("彻底删除");
        assertTrue(dialogText().contains("你确定要彻底删除《山河故人》吗"));
        clickDialogButton("彻底删除");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // enable 2 marks a delete for good, unlike the 0 of a move to the bin.
        assertEquals("2", server.getRequests("/Novel/v3/deleteBackupBook.php").get(0).params.get("enable"));
        assertFalse(text(bin).contains("山河故人"));
    }

    @Test
    public void cloudPagesNeedAnAccount() {
        home = openWriteHome();
        // Without a login, both the cloud page and the cloud recycle bin start the login screen,
        // and the cloud list is never requested.
        home.findViewById(R.id.btnServer).performClick();
        idle();
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(home).getComponent().getClassName());
        assertTrue(server.getRequests("/Novel/v3/getNovelList.php").isEmpty());
        home.findViewById(R.id.btnRecycle).performClick();
        idle();
        clickRowIn(home.getWindow().getDecorView(), "云端回收站");
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void backupsOfOtherAccountsOnThisPhoneAreListed() {
        home = openWriteHome();
        login();
        home.findViewById(R.id.btnServer).performClick();
        waitUntil(() -> text(home).contains("最后备份时间"));
        // llLoginUsers opens the accounts that have logged in on this phone; picking one requests
        // that account's backups by its user id.
        home.findViewById(R.id.llLoginUsers).performClick();
        ActivityDeviceLoginUserList accounts = next(home, ActivityDeviceLoginUserList.class);
        waitUntil(() -> text(accounts).contains("东篱"));
        clickRowIn(accounts.getWindow().getDecorView(), "东篱");
        ActivityUserBackupNovelList books = next(accounts, ActivityUserBackupNovelList.class);
        waitUntil(() -> text(books).contains("江湖夜雨"));
        assertEquals("10003", server.getRequests("/Novel/v3/getUserBackupNovelList.php").get(0).params.get("userId"));
    }

    @Test
    public void ideasAreBackedUpFromTheDraftBoxAndDeletedInTheCloud() {
        ActivityChapterList cl = novelWithChapter();
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        // The draft box refuses to back up ideas until the book itself has been backed up.
        box.findViewById(R.id.btnBackUp).performClick();
        assertTrue(dialogText().contains("请先到章节列表界面操作面板中备份书后"));
        pressBack(box);
        backUp(cl);
        // After clearing, a count of 1 below means that only the changed idea was sent.
        server.clearRequests();

        clickOp(cl, "大纲草稿箱");
        box = next(cl, ActivityDraftBox.class);
        clickRowIn(box.getWindow().getDecorView(), "挖坑和填坑");
        ActivityEditNovelIdea idea = next(box, ActivityEditNovelIdea.class);
        ((EditText) idea.findViewById(R.id.etContent)).setText("　　玉佩的来历。");
        pressBack(idea);
        resume(box);
        box.findViewById(R.id.btnBackUp).performClick();
        clickDialogButton("立即备份");
        final ActivityDraftBox draftBox = box;
        waitUntil(() -> dialogText().contains("备份完成"));
        List<StubServer.Request> sent = server.getRequests("/Novel/v3/backupNovelIdea.php");
        assertEquals(1, sent.size());
        assertEquals("　　玉佩的来历。", sent.get(0).params.get("content"));

        // Deleting a backed-up idea also deletes its cloud copy by the idea's remote id, and four
        // of the five ideas stay on the phone.
        longClickRow(listWith(draftBox.getWindow().getDecorView(), "挖坑和填坑"), "挖坑和填坑");
        assertTrue(dialogText().contains("同时云端备份的对应项会同步删除"));
        clickDialogButton("确认");
        waitUntil(() -> server.getRequests("/Novel/v3/deleteIdeaWeb.php").size() == 1);
        assertEquals("7101", server.getRequests("/Novel/v3/deleteIdeaWeb.php").get(0).params.get("remoteId"));
        assertEquals(4, NovelIdeaDao.getInstance().loadNovelIdeas(novel.getLocalId()).size());
    }

    @Test
    public void newChapterOrderOfARestoredBookIsSynced() {
        home = openWriteHome();
        login();
        clickRow(cloudPage(), "雪落长安");
        ActivityServerNovelChapterList list = next(home, ActivityServerNovelChapterList.class);
        waitUntil(() -> text(list).contains("第3章 灯会"));
        list.findViewById(R.id.btnRight).performClick();
        clickDialogButton("立即恢复");
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        resume(home);
        home.findViewById(R.id.btnLocal).performClick();
        waitUntil(() -> text(home).contains("雪落长安"));

        ActivityChapterList cl = openNovel(home, "雪落长安");
        // Three 知道了 notices and one 确定 stand between the menu entry and the sort screen.
        clickOp(cl, "章节排序");
        clickDialogButton("知道了");
        clickDialogButton("知道了");
        clickDialogButton("知道了");
        clickDialogButton("确定");
        ActivitySortChapter sort = next(cl, ActivitySortChapter.class);
        ((com.mobeta.android.dslv.DragSortListView) sort.findViewById(R.id.listView)).moveItem(2, 0);
        pressBack(sort);
        // The sort screen's result is handed back to the chapter list, which then offers to sync
        // the new order.
        returnResult(cl, sort);
        resume(cl);
        assertTrue(dialogText().contains("立即将修改后的章节顺序同步到云端备份？"));
        clickDialogButton("确定");
        waitUntil(() -> dialogText().contains("章节顺序已同步"));
        StubServer.Request sync = server.getRequests("/Novel/v3/updateOrderIds.php").get(0);
        assertEquals("301", sync.params.get("remoteBookId"));
        assertEquals("5001,3;5003,2;5002,1;", sync.params.get("remoteOrderIds"));
    }

    @Test
    public void draftBoxImagesAreListedAndUploaded() throws Exception {
        ActivityChapterList cl = novelWithChapter();
        backUp(cl);
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        box.findViewById(R.id.btnImage).performClick();
        ActivityDraftBoxImage images = next(box, ActivityDraftBoxImage.class);
        GridView grid = images.findViewById(R.id.gridView);
        // The book already has one image in the cloud, listed by its remote id.
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("301", server.getRequests("/Novel/v3/getNovelIdeaImages.php").get(0).params.get("bookId"));

        images.findViewById(R.id.btnRight).performClick();
        // Picking photos needs READ_EXTERNAL_STORAGE. The explanation dialog comes first, and the
        // grant is then passed by calling onRequestPermissionsResult directly, since Robolectric
        // shows no system permission prompt.
        waitUntil(() -> dialogText().contains("读取图片需要此权限"));
        latestDialog().findViewById(R.id.buttonOne).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        images.onRequestPermissionsResult(ActivityDraftBoxImage.RC_PERMISSION_SELECT_PHOTO,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ActivityLocalSmallImageList picker = next(images, ActivityLocalSmallImageList.class);
        // the user picks a photo from the phone
        File photo = new File(app.getFilesDir(), "map.png");
        // A real image is copied in so that the upload has bytes to send.
        Files.copy(Paths.get("stubs/server/data/files/cover2.png"), photo.toPath());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The picker's result, a list of paths under selectedImages, is delivered to the image
        // screen as if the user had chosen them.
        shadowOf(images).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("selectedImages", picked));
        latestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request add = server.getRequests("/Novel/v3/addNovelIdeaImage.php").get(0);
        assertEquals("301", add.params.get("bookId"));
        // Removing the host prefix and the query string from imageUrl leaves the key under which
        // the server stored the upload; that file must not be empty.
        String key = add.params.get("imageUrl").replaceAll("^http://post-images.example/|\\?.*$", "");
        assertTrue(new File(server.getUploadDir(), key).length() > 0);
    }

    @Test
    public void draftBoxImageUploadStopsWhenTheServerRefusesTheRight() {
        ActivityChapterList cl = novelWithChapter();
        backUp(cl);
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        box.findViewById(R.id.btnImage).performClick();
        ActivityDraftBoxImage images = next(box, ActivityDraftBoxImage.class);
        // A value of 0 from the right check means no right to upload, and ext holds the message
        // that is shown.
        server.setReply("/Novel/v3/checkNovelIdeaImagerRight.php", "{\"status\":\"SUCCESS\",\"value\":0,"
                + "\"ext\":\"普通用户最多上传3张图片，开通特权会员后可上传更多\",\"encoding\":\"none\"}");
        images.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> dialogText().contains("普通用户最多上传3张图片"));
        assertTrue(dialogText().contains("加入特权会员"));
        // Once refused, no picker is started.
        assertEquals(null, nextIntent(images));
    }
}
