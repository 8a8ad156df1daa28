/*
 * Robolectric UI tests for publishing a novel to the store and for managing a published book. Each
 * test builds either a local novel (localNovel) or a published one restored from its cloud backup
 * (publishedNovel). It then walks the publish form, the chapter publish dialog and the chapter
 * list's operations, checking dialogs, toasts, local database state and the parameters the stub
 * server recorded. The @Before method replaces the JVM's default ProxySelector so that https
 * requests go to the stub server's port and are recorded in httpsAsked; the @After method puts the
 * saved selector back. Replies are set or failed on an endpoint before the tap that calls it.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

public class PublishTest extends WriteTestBase {

    /** The server's state of the published book 801: read count and flags. */
    private static final String PUBLISHED = "{\"status\":\"SUCCESS\",\"encoding\":\"none\","
            + "\"value\":\"已发布,共有356人阅读\",\"ext\":\"\",\"enable\":1,\"signed\":0,\"disableComment\":0,"
            + "\"end\":0,\"maxOrderId\":3,\"publishBookId\":801}";
    /**
     * The reply to this endpoint drives the chapter list's read-count line and the operations
     * offered; publishedNovel sets it, and some tests override it.
     */
    private static final String READ_COUNT = "/BestNovel/v3/getNovelReadCountV2.php";

    /**
     * Set by localNovel and publishedNovel; the delisting test uses it to reopen the book.
     */
    private ActivityWriteNovelMainNew home;
    /**
     * The local novel row, used to read the publish ids and info the app writes back after the
     * server calls.
     */
    private ModelNovel novel;
    /** The https addresses the app asked a route for: outside hosts the code names (the copy check's searches). */
    private final List<URI> httpsAsked = new CopyOnWriteArrayList<>();
    private ProxySelector systemProxies;

    /** Outside https hosts go to the stand-in server, which can't tunnel them, so their requests fail here. */
    @Before
    public void routeHttpsToTheStandIn() {
        // Saved first, so that non-https lookups can be handed on to it and restoreProxies can put
        // it back.
        systemProxies = ProxySelector.getDefault();
        // An HTTP proxy on the stub server's own port, taken from its base URL.
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.getBaseUrl()).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only https is recorded and rerouted; every other scheme keeps the saved routing.
                if (!"https".equals(uri.getScheme())) return systemProxies.select(uri);
                httpsAsked.add(uri);
                return Collections.singletonList(standIn);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restoreProxies() {
        // Put back so that later tests in the same JVM are not routed through this selector.
        ProxySelector.setDefault(systemProxies);
    }

    /** Chapter text of the given number of lines (each line counts 21 words). */
    private static String longText(int lines) {
        // 52 lines give 52 × 21 = 1092 words, over the 1000-word publish minimum, and 126 lines
        // give 2646.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            sb.append("　　长安的雪下了一夜，城里的灯火一盏盏亮起来。\n");
        }
        return sb.toString();
    }

    /** App start → login → a new novel whose chapter 1 has the given text; its chapter list open. */
    private ActivityChapterList localNovel(String chapterOne) {
        home = openWriteHome();
        login();
        novel = createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        ActivityChapterList cl = openNovel(home, "雪落长安");
        // pressBack leaves the chapter editor, which stores the chapter, and resume reloads the
        // list.
        pressBack(writeChapter(cl, "第1章 初雪", chapterOne));
        resume(cl);
        return cl;
    }

    /**
     * App start → login → the author's published novel 雪落长安 (store id 801), restored from its
     * cloud backup, opened on its chapter list.
     */
    private ActivityChapterList publishedNovel() {
        home = openWriteHome();
        login();
        // publishId ties the backed-up book to store book 801, which later requests are checked
        // against.
        String book = "{\"id\":301,\"name\":\"雪落长安\",\"author\":\"青竹\",\"briefInfo\":\"长安城里的旧事\","
                + "\"publishId\":801,\"sequence\":1714000000000,\"versionCode\":9,\"enable\":1,\"updateTime\":\"2024-05-03 21:15:08\"}";
        // The list and detail endpoints return the same book, so the backup list and the restore
        // agree.
        server.setReply("/Novel/v3/getNovelList.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\",\"value\":[" + book + "]}");
        server.setReply("/Novel/v3/getNovelDetail.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\",\"value\":" + book + "}");
        server.setReply(READ_COUNT, PUBLISHED);
        // Switches to the cloud backup list; the backup-time label shows that it has loaded.
        home.findViewById(R.id.btnServer).performClick();
        waitUntil(() -> text(home).contains("最后备份时间"));
        clickRowIn(home.getWindow().getDecorView(), "雪落长安");
        ActivityServerNovelChapterList list = next(home, ActivityServerNovelChapterList.class);
        waitUntil(() -> text(list).contains("第3章 灯会"));
        list.findViewById(R.id.btnRight).performClick();
        clickDialogButton("立即恢复");
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Resuming the home screen reloads the local list, which now holds the restored book.
        resume(home);
        home.findViewById(R.id.btnLocal).performClick();
        waitUntil(() -> text(home).contains("雪落长安"));
        // After the restore the local novel is the only one, so it is at index 0.
        novel = LocalNovelDao.getInstance().loadAllNovels().get(0);
        ActivityChapterList cl = openNovel(home, "雪落长安");
        // The read-count text shows that the published state of book 801 has been loaded, which
        // the operations depend on.
        waitUntil(() -> textOf(cl, R.id.tvReadCount).equals("已发布,共有356人阅读"));
        return cl;
    }

    /** The publish steps of CL: 发布 → rules → order check → the publish form. */
    private ActivityEditPublishNovel openPublishForm(ActivityChapterList cl) {
        clickOp(cl, "发布");
        clickDialogButton("确认发布");
        // The chapter-order warning is shown before the check is confirmed.
        assertTrue(dialogText().contains("写作的时候章节顺序需要倒序排列"));
        clickDialogButton("检查好了");
        // The form starts only after the check has run asynchronously, so the test waits for the
        // intent.
        waitUntil(() -> nextIntent(cl) != null);
        return next(cl, ActivityEditPublishNovel.class);
    }

    /** 分类: 古代言情 → 宫廷侯爵 through the two type screens. */
    private void selectType(ActivityEditPublishNovel form) {
        form.findViewById(R.id.llType).performClick();
        ActivitySelectNovelType types = next(form, ActivitySelectNovelType.class);
        waitUntil(() -> text(types).contains("古代言情"));
        clickRowIn(types.getWindow().getDecorView(), "古代言情");
        ActivitySelectNovelType sub = next(types, ActivitySelectNovelType.class);
        clickRowIn(sub.getWindow().getDecorView(), "宫廷侯爵");
        // Each type screen passes its choice back to the one that opened it, inner first, so the
        // form gets the full category.
        returnResult(types, sub);
        returnResult(form, types);
    }

    @Test
    public void localNovelIsPublishedWithItsFirstChapter() {
        ActivityChapterList cl = localNovel(longText(52));
        ActivityEditPublishNovel form = openPublishForm(cl);
        assertEquals("雪落长安", ((EditText) form.findViewById(R.id.etBookName)).getText().toString());
        // Ticks the publish agreement, which the form checks first.
        form.findViewById(R.id.tvAgree).performClick();
        selectType(form);
        assertEquals("古代言情->宫廷侯爵", textOf(form, R.id.tvType));
        form.findViewById(R.id.llTags).performClick();
        ActivitySelectTags tags = next(form, ActivitySelectTags.class);
        waitUntil(() -> text(tags).contains("宅斗"));
        ((EditText) tags.findViewById(R.id.etSelf)).setText("古风，权谋");
        tags.findViewById(R.id.btnRight).performClick();
        returnResult(form, tags);
        assertEquals("古风,权谋,", textOf(form, R.id.tvTags));

        // Set here so that, after publishing, the refreshed state shows the book as published.
        server.setReply(READ_COUNT, PUBLISHED);
        form.findViewById(R.id.btnRight).performClick();
        // The form finishes only when the publish succeeds.
        waitUntil(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        StubServer.Request book = server.getRequests("/Novel/v3/publishNovel.php").get(0);
        assertEquals("雪落长安", book.params.get("bookName"));
        // The chosen category is sent as the ids type1 and type2, with type3 at 0.
        assertEquals("2", book.params.get("type1"));
        assertEquals("21", book.params.get("type2"));
        assertEquals("0", book.params.get("type3"));
        assertEquals("古风,权谋,", book.params.get("tags"));
        // openId comes from the login in localNovel.
        assertEquals("open10001", book.params.get("openId"));
        StubServer.Request chapter = server.getRequests("/Novel/v3/publishChapter.php").get(0);
        // Chapter 1 is published automatically against the book id returned by publishNovel.
        assertEquals("801", chapter.params.get("publishBookId"));
        assertEquals("第1章 初雪", chapter.params.get("title"));
        assertEquals("0", chapter.params.get("price"));

        // Returning the form's result to the chapter list brings up the first-chapter notice.
        returnResult(cl, form);
        assertTrue(dialogText().contains("第一章已自动发布，其它章节请到章节内容编辑界面"));
        waitUntil(() -> textOf(cl, R.id.tvReadCount).equals("已发布,共有356人阅读"));
        // Both the book's store id and chapter 1's store id are written to the local database.
        assertEquals(801, LocalNovelDao.getInstance().loadNovel(novel.getLocalId()).getPublishId());
        assertEquals(9001, chaptersOf(novel).get(0).getPublishId());
        // Once published, the operations offer viewing in the store instead of publishing.
        assertTrue(hasOp(cl, "书城中查看"));
        assertFalse(hasOp(cl, "发布"));
    }

    @Test
    public void publishingChecksWordsFirstChapterAndSensitiveWords() {
        ActivityChapterList cl = localNovel("　　那年冬天，长安下了一场雪。");
        clickOp(cl, "发布");
        // A single short chapter is refused before any form opens.
        assertTrue(dialogText().contains("需要写完 1000 字才能发布"));

        pressBack(writeChapter(cl, "第2章 灯会", longText(52)));
        resume(cl);
        // the bottom chapter is chapter 1: give it no title
        clickRowIn(cl.getWindow().getDecorView(), "第1章 初雪");
        ActivityEditChapterDetail ed = next(cl, ActivityEditChapterDetail.class);
        ((EditText) ed.findViewById(R.id.etName)).setText("");
        pressBack(ed);
        resume(cl);
        clickOp(cl, "发布");
        assertTrue(dialogText().contains("第一章的标题和内容不能为空"));
        // The chapter list then marks the row that counts as the first chapter.
        assertTrue(rows(cl.findViewById(R.id.listView)).contains("这章才是第一章"));

        clickRowIn(cl.getWindow().getDecorView(), "这章才是第一章");
        ed = next(cl, ActivityEditChapterDetail.class);
        ((EditText) ed.findViewById(R.id.etName)).setText("第1章 赌博风云");
        pressBack(ed);
        resume(cl);
        // The sensitive-word list is loaded into preferences asynchronously; without this wait the
        // check could pass.
        waitUntil(() -> PreferencesUtil.getInstance(app).getString("sexWords").contains("赌博"));
        clickOp(cl, "发布");
        assertTrue(dialogText().contains("你的第一章标题含有'赌博'等敏感词,无法发布"));
        // The sensitive-word refusal stops the flow before the pen name is requested from the
        // server.
        assertTrue(server.getRequests("/Novel/v3/getUserPenName.php").isEmpty());
    }

    @Test
    public void publishFormRefusesMissingAgreementAndTypeAndShowsTheServersRefusal() {
        ActivityChapterList cl = localNovel(longText(52));
        ActivityEditPublishNovel form = openPublishForm(cl);
        // The checks run in order: agreement first, then category.
        form.findViewById(R.id.btnRight).performClick();
        assertTrue(dialogText().contains("你还没有勾选同意《小说发布协议》"));
        form.findViewById(R.id.tvAgree).performClick();
        form.findViewById(R.id.btnRight).performClick();
        assertTrue(dialogText().contains("请选择小说分类"));
        selectType(form);
        server.setFailed("/Novel/v3/publishNovel.php", "书名在本书城已经存在,请换一个书名");
        form.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> dialogText().contains("书名在本书城已经存在"));
        // When the server refuses, the form stays open and the novel keeps publishId 0.
        assertFalse(form.isFinishing());
        assertEquals(0, LocalNovelDao.getInstance().loadNovel(novel.getLocalId()).getPublishId());
    }

    @Test
    public void publishNeedsAnAccount() {
        home = openWriteHome();
        createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        ActivityChapterList cl = openNovel(home, "雪落长安");
        clickOp(cl, "发布");
        // With no login, publishing leads to the password login screen.
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(cl).getComponent().getClassName());
    }

    @Test
    public void chapterIsPublishedAsPaidAtAChosenTime() throws Exception {
        ActivityChapterList cl = publishedNovel();
        ActivityEditChapterDetail ed = writeChapter(cl, "第4章 元宵", longText(126)); // 2646 words + 5 of the title
        ed.findViewById(R.id.btnPublish).performClick();
        waitUntil(() -> dialogText().contains("设为收费章节"));
        // no chapterPrice in the online config: the default price, for whole thousands of words (3 × 2)
        assertTrue(dialogText().contains("设为收费章节,每千字3阅币 共2651字 共6阅币"));
        // tvVip marks the chapter as paid, and tvTimePublish shows the date picker.
        latestDialog().findViewById(R.id.tvVip).performClick();
        latestDialog().findViewById(R.id.tvTimePublish).performClick();
        ((DatePicker) latestDialog().findViewById(R.id.datePic)).updateDate(2030, 0, 15);
        // The label is read back, so the later checks compare against what the dialog formatted.
        String time = textOf(latestDialog(), R.id.tvTimeValue);
        assertEquals("2030-01-15 00:00:00", time);
        latestDialog().findViewById(R.id.buttonThree).performClick();
        waitUntil(() -> dialogText().contains("发布成功"));
        assertTrue(dialogText().contains("此章内容需要等到" + time + "才能被其它读者看到"));
        StubServer.Request sent = server.getRequests("/Novel/v3/publishChapter.php").get(0);
        // The price sent is the 6 coins worked out in the dialog.
        assertEquals("6", sent.params.get("price"));
        assertEquals(time, sent.params.get("publishTime"));
        assertEquals("801", sent.params.get("publishBookId"));
        assertEquals("301", sent.params.get("remoteBookId"));
        // A paid chapter first asks the server whether coins may be set for store book 801.
        assertEquals("801", server.getRequests("/Novel/checkChapterCanSetCoin.php").get(0).params.get("bookId"));
        // A published chapter's button changes to republishing.
        assertEquals("重发本章", textOf(ed, R.id.btnPublish));
        assertEquals(9001, chaptersOf(novel).get(0).getPublishId());
    }

    /**
     * Dialog counterpart of the base class's textOf, reading a TextView inside the given dialog.
     */
    private static String textOf(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void shortChaptersArePublishedFreeAndMayWaitForReview() {
        ActivityChapterList cl = publishedNovel();
        ActivityEditChapterDetail ed = writeChapter(cl, "第4章 元宵", "　　上元夜。");
        ed.findViewById(R.id.btnPublish).performClick();
        assertTrue(dialogText().contains("本章字数少于1000字"));
        // Keeps the short chapter as it is instead of going back to edit it.
        clickDialogButton("就这样");
        // Short chapters cannot be set as paid, so the paid option is hidden.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.tvVip).getVisibility());
        // syncStore 0 in the reply makes the app show the editor-review notice.
        server.setReply("/Novel/v3/publishChapter.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\","
                + "\"value\":{\"publishId\":9004,\"remoteId\":5104,\"novelVersionCode\":11,\"syncStore\":0}}");
        latestDialog().findViewById(R.id.buttonThree).performClick();
        waitUntil(() -> dialogText().contains("需要主编审核通过后才会同步显示"));
        assertEquals("0", server.getRequests("/Novel/v3/publishChapter.php").get(0).params.get("price"));
        // Free chapters skip the coin check.
        assertTrue(server.getRequests("/Novel/checkChapterCanSetCoin.php").isEmpty());
    }

    @Test
    public void publishedChapterIsCheckedForCopies() {
        ActivityChapterList cl = publishedNovel();
        ActivityEditChapterDetail ed = writeChapter(cl, "第4章 元宵", "　　上元夜，长安城的灯市从朱雀大街一直铺到曲江池畔。\n"
                + "　　说书人抱着三弦，在西市口讲了一整夜的旧事，听客散尽时雪又落了下来。\n");
        ed.findViewById(R.id.btnPublish).performClick();
        clickDialogButton("就这样");
        latestDialog().findViewById(R.id.buttonThree).performClick();
        waitUntil(() -> dialogText().contains("发布成功"));
        // its text gives two samples, searched on 360, then again on sogou when 360 found nothing (each
        // search fails here: those hosts can't be had)
        waitUntil(() -> httpsAsked.size() == 4);
        assertEquals("[https://www.so.com/, https://www.so.com/, https://www.sogou.com/, https://www.sogou.com/]",
                httpsAsked.toString());
    }

    @Test
    public void chaptersOfAnUnpublishedNovelAreNotPublished() {
        ActivityChapterList cl = localNovel(longText(52));
        clickRowIn(cl.getWindow().getDecorView(), "第1章 初雪");
        ActivityEditChapterDetail ed = next(cl, ActivityEditChapterDetail.class);
        ed.findViewById(R.id.btnPublish).performClick();
        assertTrue(dialogText().contains("请先回到上个界面把本书发布到书城"));
        assertTrue(server.getRequests("/Novel/v3/publishChapter.php").isEmpty());
    }

    @Test
    public void publishedBookIsFinishedCommentsClosedAndViewedInTheStore() {
        ActivityChapterList cl = publishedNovel();
        // The read-count lookup uses the store id, not the local or backup id.
        assertEquals("801", server.getRequests(READ_COUNT).get(0).params.get("bookId"));
        clickOp(cl, "设置完本");
        clickDialogButton("确定");
        waitUntil(() -> "设置完本成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("801", server.getRequests("/BestNovel/v3/endBook.php").get(0).params.get("id"));
        assertTrue(hasOp(cl, "取消完本"));
        clickOp(cl, "取消完本");
        clickDialogButton("确定");
        waitUntil(() -> "已取消完本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hasOp(cl, "设置完本"));

        clickOp(cl, "禁止评论");
        clickDialogButton("确定");
        // The operation flips to allowing comments once the server accepts.
        waitUntil(() -> hasOp(cl, "允许评论"));
        StubServer.Request comment = server.getRequests("/Novel/v3/setDisableComment.php").get(0);
        assertEquals("1", comment.params.get("disableComment"));
        assertEquals("801", comment.params.get("bookId"));

        clickOp(cl, "书城中查看");
        waitUntil(() -> nextIntent(cl) != null);
        Intent detail = nextIntent(cl);
        assertEquals(YtActivityBookDetail.class.getName(), detail.getComponent().getClassName());
        // The store detail screen is told that it was opened from the writing side.
        assertTrue(detail.getBooleanExtra(YtActivityBookDetail.FROM_WRITE_NOVEL, false));
        assertEquals("801", server.getRequests("/BestNovel/vv/getNovelByIdV2.php").get(0).params.get("bookId"));

        // Takes the store-view intent off the queue, so nextIntent next returns the share chooser.
        shadowOf(cl).getNextStartedActivity();
        clickOp(cl, "分享本书");
        waitUntil(() -> dialogText().contains("朋友圈"));
        assertEquals("801", server.getRequests("/Novel/v3/getNovelShareContent.php").get(0).params.get("bookId"));
        clickDialogButton("更多");
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent share = nextIntent(cl).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在写小说《雪落长安》，快来看看吧：https://m.novel-site.example/list.php?id=801",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tagsAndTypeOfAPublishedBookAreChanged() {
        ActivityChapterList cl = publishedNovel();
        clickOp(cl, "修改标签");
        waitUntil(() -> nextIntent(cl) != null);
        ActivitySelectTags tags = next(cl, ActivitySelectTags.class);
        // The tag screen opens with the book's current tags already selected.
        waitUntil(() -> text(tags).contains("已选: 古风,权谋,"));
        ((EditText) tags.findViewById(R.id.etSelf)).setText("长安");
        tags.findViewById(R.id.btnRight).performClick();
        returnResult(cl, tags);
        // The new tag is added after the existing ones and is shown for confirmation before it is
        // sent.
        EditText tagText = latestDialog().findViewById(R.id.etComment);
        assertEquals("古风,权谋,长安,", tagText.getText().toString());
        latestDialog().findViewById(R.id.btnComment).performClick();
        waitUntil(() -> "修改标签成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request edit = server.getRequests("/Novel/v3/editBookTag.php").get(0);
        assertEquals("古风,权谋,长安,", edit.params.get("tags"));
        assertEquals("801", edit.params.get("bookId"));

        clickOp(cl, "修改类型");
        // The type change warns that it can be done only once per book.
        assertTrue(dialogText().contains("每本书只有一次修改类型的机会"));
        clickDialogButton("确定");
        waitUntil(() -> nextIntent(cl) != null);
        ActivitySelectNovelType types = next(cl, ActivitySelectNovelType.class);
        waitUntil(() -> text(types).contains("都市"));
        clickRowIn(types.getWindow().getDecorView(), "都市");
        ActivitySelectNovelType sub = next(types, ActivitySelectNovelType.class);
        clickRowIn(sub.getWindow().getDecorView(), "都市生活");
        returnResult(types, sub);
        returnResult(cl, types);
        assertTrue(dialogText().contains("都市->都市生活"));
        clickDialogButton("确定");
        waitUntil(() -> "修改类型成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request change = server.getRequests("/Novel/v3/changeBookType.php").get(0);
        // The chosen category is sent as new type ids, with type3 at 0.
        assertEquals("3", change.params.get("type1"));
        assertEquals("31", change.params.get("type2"));
        assertEquals("0", change.params.get("type3"));
    }

    @Test
    public void publishedBookIsDelistedWithAReasonAndRelisted() {
        ActivityChapterList cl = publishedNovel();
        clickOp(cl, "申请下架");
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        // An empty reason is refused with a toast, and the reason dialog stays open.
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        android.app.Dialog reason = latestDialog();
        ((EditText) reason.findViewById(R.id.etContent)).setText("准备大改后重新发布");
        reason.findViewById(R.id.buttonTwo).performClick();
        clickDialogButton("申请下架");
        clickDialogButton("确认申请");
        waitUntil(() -> dialogText().contains("申请已提交,请等待编辑审核"));
        StubServer.Request disable = server.getRequests("/BestNovel/v3/applyDisableBook.php").get(0);
        assertEquals("准备大改后重新发布", disable.params.get("ext"));
        assertEquals("雪落长安", disable.params.get("bookName"));
        // The reason dialog is closed after the request is submitted.
        assertFalse(reason.isShowing());

        // the refreshed state says the book is off the shelf: it can be relisted
        server.setReply(READ_COUNT, "{\"status\":\"SUCCESS\",\"encoding\":\"none\","
                + "\"value\":\"已下架\",\"ext\":\"已下架,作者申请\",\"enable\":0,\"signed\":0,\"disableComment\":0,"
                + "\"end\":0,\"maxOrderId\":3,\"publishBookId\":801}");
        // Closing and reopening the chapter list makes it load the delisted state.
        cl.finish();
        ActivityChapterList again = openNovel(home, "雪落长安");
        waitUntil(() -> hasOp(again, "重新上架"));
        // Tapping the read count shows the ext text that says why the book is off the shelf.
        again.findViewById(R.id.tvReadCount).performClick();
        assertTrue(dialogText().contains("已下架,作者申请"));
        clickOp(again, "重新上架");
        clickDialogButton("确定");
        waitUntil(() -> dialogText().contains("已重新上架"));
        assertEquals("801", server.getRequests("/BestNovel/v3/applyEnableBook.php").get(0).params.get("bookId"));
    }

    @Test
    public void publishedNovelInfoIsSubmittedToTheStore() {
        ActivityChapterList cl = publishedNovel();
        cl.findViewById(R.id.ivEditDetail).performClick();
        ActivityEditNovelDetail edit = next(cl, ActivityEditNovelDetail.class);
        // The submit button is visible because the book is published.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnSubmit).getVisibility());
        ((EditText) edit.findViewById(R.id.etNovelInfo)).setText("长安城里，一个说书人的旧事。");
        edit.findViewById(R.id.btnSubmit).performClick();
        clickDialogButton("提交");
        waitUntil(() -> dialogText().contains("修改成功"));
        StubServer.Request update = server.getRequests("/Novel/v3/updateStoreNovel.php").get(0);
        assertEquals("长安城里，一个说书人的旧事。", update.params.get("briefInfo"));
        assertEquals("801", update.params.get("publishId"));
        // The new brief is saved locally as well as sent to the store.
        assertEquals("长安城里，一个说书人的旧事。", LocalNovelDao.getInstance().loadNovel(novel.getLocalId()).getInfo());
    }

    @Test
    public void bookCoversAreListedSetAddedAndDeleted() throws Exception {
        ActivityChapterList cl = publishedNovel();
        clickOp(cl, "设置封面");
        ActivityAddBookCover covers = next(cl, ActivityAddBookCover.class);
        GridView grid = covers.findViewById(R.id.gridView);
        // The server lists two covers, and the test waits for the grid's adapter to hold both.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Picks the second cover and sets it as the book's cover.
        grid.performItemClick(null, 1, 1);
        latestDialog().findViewById(R.id.tvSet).performClick();
        clickDialogButton("确定");
        waitUntil(() -> server.getRequests("/Novel/setBookCover.php").size() == 1);
        assertTrue(server.getRequests("/Novel/setBookCover.php").get(0).params.get("imageUrl").endsWith("/files/cover5.png"));

        covers.findViewById(R.id.btnRight).performClick();
        latestDialog().findViewById(R.id.btnOne).performClick();
        // Without read permission, picking from the gallery first shows the reason for the
        // permission.
        assertTrue(dialogText().contains("读取图片需要此权限"));
        latestDialog().findViewById(R.id.buttonOne).performClick();
        // Permission is granted through the shadow application, and the pick is repeated.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        covers.findViewById(R.id.btnRight).performClick();
        latestDialog().findViewById(R.id.btnOne).performClick();
        Intent pick = shadowOf(covers).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = new File(app.getFilesDir(), "cover.png");
        // A stub image is copied into the app's files dir, so the returned file Uri can be read.
        Files.copy(Paths.get("stubs/server/data/files/cover6.png"), photo.toPath());
        // Delivers the picked file to the screen as a successful picker result.
        shadowOf(covers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        latestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> server.getRequests("/Novel/addBookCover.php").size() == 1);
        StubServer.Request add = server.getRequests("/Novel/addBookCover.php").get(0);
        assertEquals("801", add.params.get("bookId"));
        // Removing the image URL's host prefix leaves the upload key, which starts with the book
        // id.
        String key = add.params.get("imageUrl").replace("http://images.example/", "");
        assertTrue(key.startsWith("cover/801_"));
        // The uploaded file reached the server's upload dir and is not empty.
        assertTrue(new File(server.getUploadDir(), key).length() > 0);

        // the new cover is listed first
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        // The new cover is first, at position 0, and is the one deleted.
        grid.performItemClick(null, 0, 0);
        latestDialog().findViewById(R.id.tvDel).performClick();
        clickDialogButton("确定");
        waitUntil(() -> server.getRequests("/Novel/delBookCover.php").size() == 1);
        // The delete is sent with the id the server listed for that cover.
        assertEquals("13", server.getRequests("/Novel/delBookCover.php").get(0).params.get("id"));
    }

    @Test
    public void coversNeedAPublishedBook() {
        ActivityChapterList cl = localNovel("　　那年冬天。");
        clickOp(cl, "设置封面");
        // A local-only novel cannot set covers, and no screen opens.
        assertTrue(dialogText().contains("小说发布到书城后才能设置封面"));
        assertNull(nextIntent(cl));
    }

    @Test
    public void myPublishedAndDelistedNovelsAreListed() {
        openWriteHome();
        login();
        // Tab 3 of the main tabs opens the mine screen used here.
        mainTab.getTabHost().setCurrentTab(3);
        idle();
        Activity mine = mainTab.getCurrentActivity();
        mine.findViewById(R.id.tvMyNovel).performClick();
        ActivityUserNovels mineBooks = next(mine, ActivityUserNovels.class);
        waitUntil(() -> text(mineBooks).contains("山河故人"));
        // its cloud backup was deleted: once the app has the deleted ids, the book offers to restore it
        waitUntil(() -> {
            clickRowIn(mineBooks.getWindow().getDecorView(), "山河故人");
            if (dialogText().contains("恢复云端备份")) return true;
            latestDialog().dismiss();
            return false;
        });
        // Repeated taps do not fetch the deleted ids again.
        assertEquals(1, server.getRequests("/Novel/v3/getUserDeleteNovelIds.php").size());
        assertTrue(dialogText().contains("《山河故人》|查看详情|申请下架|恢复云端备份"));
        // tv3 starts the restore, which is sent with the book's store id.
        latestDialog().findViewById(R.id.tv3).performClick();
        waitUntil(() -> server.getRequests("/Novel/v3/enableBackupBook.php").size() == 1);
        assertEquals("802", server.getRequests("/Novel/v3/enableBackupBook.php").get(0).params.get("publishId"));

        // The right button opens the list of delisted novels.
        mineBooks.findViewById(R.id.btnRight).performClick();
        ActivityUserDisableNovels delisted = next(mineBooks, ActivityUserDisableNovels.class);
        waitUntil(() -> text(delisted).contains("江湖夜雨"));
    }
}
