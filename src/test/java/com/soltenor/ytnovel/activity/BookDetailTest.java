/*
 * Robolectric tests that drive the detail page of book 1001 against a stub server. They click
 * views by their visible text, follow each started activity, wait for asynchronous replies, and
 * then check the request the server recorded as well as the toasts, dialogs and account state that
 * follow. The recorded requests and the AccountManager singleton are shared between steps. Order
 * matters inside a test: posting a comment needs readTenMinutes and then login first, and
 * rewarding or voting needs login.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.AccountManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

public class BookDetailTest extends StoreSteps {

    /**
     * Returns the most recent request recorded for the path, and fails with an AssertionError that
     * names the path if there is none. Parameter checks therefore always read the call made by the
     * step just before them.
     */
    private static StubServer.Request last(String path) {
        java.util.List<StubServer.Request> list = server.getRequests(path);
        if (list.isEmpty()) throw new AssertionError("no request to " + path);
        return list.get(list.size() - 1);
    }

    /** Reads book 1001 from its detail page for ten minutes (the reader counts reading time), then goes back. */
    private static void readTenMinutes(YtActivityBookDetail detail) {
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(reader).contains("第一章 小镇少年"));
        // idleFor moves the main looper's clock ahead ten minutes, so the reader's timed callbacks
        // run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        reader.onBackPressed();
    }

    /**
     * Returns the latest dialog shown, so calling it right after a click picks up the dialog that
     * click opened. Tests keep that result in a local variable to go on acting on the same dialog.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailShowsTheBookAndLeadsOn() {
        YtActivityBookDetail detail = openDetail();
        assertTrue(text(detail).contains("连载中 • 共12800字"));
        assertTrue(text(detail).contains("雨巷来信"));

        click(detail, "换一批");
        waitUntil(() -> find(detail, "长安小吏") != null);
        // The similar-books batch is requested for the book on display, so its bookId must be
        // 1001.
        assertEquals("1001", last("/BestNovel/v22/getSimilarBooks.php").params.get("bookId"));

        click(detail, "冒险");
        // A tag click starts its activity at once, so no wait is needed. getNextStartedActivity
        // also takes that intent off the queue.
        assertEquals("冒险", shadowOf(detail).getNextStartedActivity().getStringExtra("tag"));

        click(detail, "作者主页");
        // The author page opens only after a reply arrives. peek waits for it without taking the
        // intent, which leaves it queued for next.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        next(detail, ActivityPlayerHomePage.class);
        assertEquals("1001", last("/BestNovel/v3/getPlayerByIdV3.php").params.get("bookId"));

        detail.findViewById(R.id.llMenu).performClick();
        ActivityOnlineChapterList chapters = next(detail, ActivityOnlineChapterList.class);
        waitUntil(() -> find(chapters, "第六章 归途") != null);
        assertTrue(text(chapters).contains("山海行记的目录"));
    }

    @Test
    public void reportABookFromItsDetailPage() {
        YtActivityBookDetail detail = openDetail();
        detail.findViewById(R.id.ivMore).performClick();
        click(dialog(), "举报");
        Dialog report = dialog();
        // Checks run in a fixed order: a reason must be chosen, "其它" then needs typed text, and
        // only after that is the text itself judged.
        click(report, "举报");
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        click(report, "其它");
        click(report, "举报");
        assertEquals("请输入其它举报理由", ShadowToast.getTextOfLatestToast());
        // this book is not first published here, so "抄袭" under "other" is not taken
        ((EditText) report.findViewById(R.id.etContent3)).setText("疑似抄袭");
        click(report, "举报");
        assertEquals("本书内容来自网络搜索引擎,不是首发小说,不是抄袭", ShadowToast.getTextOfLatestToast());
        // None of the three rejected attempts reached the server, because all of them were stopped
        // in the dialog.
        assertTrue(server.getRequests("/BestNovel/reportBook.php").isEmpty());

        // A new menu and a new report dialog are opened for the attempt that should be accepted.
        detail.findViewById(R.id.ivMore).performClick();
        click(dialog(), "举报");
        report = dialog();
        click(report, "其它");
        ((EditText) report.findViewById(R.id.etContent3)).setText("简介含有广告");
        click(report, "举报");
        waitUntil(() -> "举报已提交".equals(ShadowToast.getTextOfLatestToast()));
        // The ext field joins the reason label and the typed text with a colon, so "其它" and
        // "简介含有广告" become "其它:简介含有广告".
        assertEquals("其它:简介含有广告", last("/BestNovel/reportBook.php").params.get("ext"));
        assertEquals("1001", last("/BestNovel/reportBook.php").params.get("bookId"));
    }

    @Test
    public void readAndPostBookComments() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "查看全部评论");
        YtActivityBookComments comments = next(detail, YtActivityBookComments.class);
        waitUntil(() -> find(comments, "阿远离家那段看哭了。") != null);
        assertEquals(null, last("/BestNovel/v2/getNovelCommentListV1.php").params.get("chapterId")); // the whole book
        assertTrue(text(comments).contains("主角成长线写得扎实，期待后续。"));

        // posting needs ten minutes of reading this book first
        comments.findViewById(R.id.btnRight).performClick();
        // Nothing has been read yet, so the accumulated time shown is 0 seconds.
        assertNotNull(find(dialog(), "阅读本书累计时间超过10分钟才能评论，当前阅读本书累计时间：0秒"));
        readTenMinutes(detail);
        // then a logged-in user
        comments.findViewById(R.id.btnRight).performClick();
        // With reading time met, the next gate is login, and the tap starts the password login
        // screen instead of the comment box.
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        login();

        comments.findViewById(R.id.btnRight).performClick();
        Dialog box = dialog();
        click(box, "评论");
        // An empty comment is rejected in the dialog with a toast.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        box.findViewById(R.id.iv5).performClick();
        ((EditText) box.findViewById(R.id.etComment)).setText("这一章写得真好，期待下一章。");
        click(box, "评论");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        String sent = last("/BestNovel/v3/addNovelCommentV3.php").body;
        assertTrue(sent.contains("\"comment\":\"这一章写得真好，期待下一章。\""));
        assertTrue(sent.contains("\"score\":5") && sent.contains("\"bookId\":\"1001\""));
        assertTrue(text(comments).contains("测试作者"));
        assertTrue(text(comments).contains("这一章写得真好，期待下一章。"));

        // praise a comment, then answer it
        click(comments, "12");
        waitUntil(() -> server.getRequests("/BestNovel/v3/praiseComment.php").size() == 1);
        assertEquals("501", last("/BestNovel/v3/praiseComment.php").params.get("commentId"));
        assertNotNull(find(comments, "13"));
        click(comments, "文笔清新，山海的描写很有画面感。");
        ActivityReplyComment replies = next(comments, ActivityReplyComment.class);
        waitUntil(() -> find(replies, "同感，山海那段太美了。") != null);
        ((EditText) replies.findViewById(R.id.etContent)).setText("我也这么觉得。");
        replies.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(last("/BestNovel/v3/addCommentReply.php").body.contains("我也这么觉得。"));
        assertNotNull(find(replies, "我也这么觉得。"));
    }

    @Test
    public void chapterCommentsOfTheChapterBeingRead() {
        YtActivityBookDetail detail = openDetail();
        // The reading time and the login are set up first, so the comment box later opens without
        // either gate.
        readTenMinutes(detail);
        login();
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(reader).contains("第一章 小镇少年"));
        tapPage(reader, 0.5);
        click(reader, "书 评");
        ActivityChapterComments comments = next(reader, ActivityChapterComments.class);
        click(comments, "本章评论");
        // 100101 is the chapter open in the reader. The wait scans every list request for one
        // scoped to that chapter, because the earlier book-wide request has no chapterId.
        waitUntil(() -> server.getRequests("/BestNovel/v2/getNovelCommentListV1.php").stream()
                .anyMatch(r -> "100101".equals(r.params.get("chapterId"))));
        waitUntil(() -> find(comments, "阿远离家那段看哭了。") != null);

        comments.findViewById(R.id.btnRight).performClick();
        Dialog box = dialog();
        ((EditText) box.findViewById(R.id.etComment)).setText("这一章写得真好，期待下一章。");
        click(box, "评论");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        String sent = last("/BestNovel/v3/addNovelCommentV3.php").body;
        // Either a string or a numeric JSON form of the chapter id is accepted.
        assertTrue(sent.contains("\"chapterId\":\"100101\"") || sent.contains("\"chapterId\":100101"));
    }

    @Test
    public void rewardTheBookWithCoinsTheServerCounts() {
        YtActivityBookDetail detail = openDetail();
        login();
        click(detail, "打赏");
        Dialog reward = dialog();
        assertNotNull(find(reward, "账户余额: 120 阅币"));
        serverCountsCoins(110);
        // After the server's count changes to 110, "更新" fetches the balance again, and the reply
        // is shown as 110.0.
        click(reward, "更新");
        waitUntil(() -> find(reward, "账户余额: 110.0 阅币") != null);

        click(reward, "打赏 100 阅币");
        click(reward, "打赏");
        waitUntil(() -> "打赏成功,感谢您的支持,谢谢!".equals(ShadowToast.getTextOfLatestToast()));
        // The reward body is fields joined by "@@": a fixed prefix, the action, the user's open
        // id, the author name, book 1001, the amount 100, and more after that.
        assertTrue(last("/BestNovel/v3/rewardCoin.php").body.startsWith("writenovel@@rewardNovel@@uid:open10001@@测试作者@@1001@@100@@"));
        // The stored coin count and the dialog both show 20 after the 100-coin reward.
        assertEquals(20.0, AccountManager.getInstance().getUserInfo().getCoin(), 0.001);
        assertNotNull(find(reward, "账户余额: 20 阅币"));

        // the server refuses what the balance does not cover, and tells the balance
        server.setReply("/BestNovel/v3/rewardCoin.php", "{\"status\":\"FAILED\",\"errorCode\":\"1\",\"value\":\"阅币余额不足:15\",\"encoding\":\"none\"}");
        click(reward, "打赏 500 阅币");
        click(reward, "打赏");
        // Waiting for the second reward request confirms the refused attempt was actually sent.
        waitUntil(() -> server.getRequests("/BestNovel/v3/rewardCoin.php").size() == 2);
        waitUntil(() -> find(reward, "账户余额: 15 阅币") != null);

        click(reward, "打赏榜");
        // The reward list is started from the detail activity, not from the dialog.
        YtActivityBookRewardList list = next(detail, YtActivityBookRewardList.class);
        waitUntil(() -> text(list).contains("墨染青衣"));
    }

    @Test
    public void voteARecommendationTicket() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "推荐票");
        YtActivityBookRecommendTicketList tickets = next(detail, YtActivityBookRecommendTicketList.class);
        waitUntil(() -> find(tickets, "东篱") != null);
        tickets.findViewById(R.id.btnRight).performClick();
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());
        login();
        tickets.findViewById(R.id.btnRight).performClick();
        click(dialog(), "确定");
        waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", last("/BestNovel/v3/sendRecommendTicket.php").params.get("bookId"));
        assertEquals("open10001", last("/BestNovel/v3/sendRecommendTicket.php").params.get("openId"));
        // After a successful vote, the stored recommend-ticket count is 1.
        assertEquals(1, AccountManager.getInstance().getUserInfo().getRecommendTicket());

        // A second vote is made to fail, and the server's message must appear in a dialog rather
        // than as a toast.
        server.setFailed("/BestNovel/v3/sendRecommendTicket.php", "今天已经给本书投过票了");
        tickets.findViewById(R.id.btnRight).performClick();
        click(dialog(), "确定");
        waitUntil(() -> find(dialog(), "今天已经给本书投过票了") != null);
    }

    @Test
    public void fanRankingOfTheBook() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "粉丝推荐");
        YtActivityBookFanPop fans = next(detail, YtActivityBookFanPop.class);
        waitUntil(() -> find(fans, "1. 读书的猫") != null);
        // Each fan row shows the amount that fan has rewarded.
        assertTrue(text(fans).contains("打赏 1000 阅币"));
        assertEquals("1001", last("/BestNovel/v22/getNovelFanPop.php").params.get("bookId"));
        click(fans, "1. 读书的猫");
        // Tapping a ranked fan opens that player's home page after the lookup reply arrives.
        waitUntil(() -> shadowOf(fans).peekNextStartedActivity() != null);
        next(fans, ActivityPlayerHomePage.class);
    }
}
