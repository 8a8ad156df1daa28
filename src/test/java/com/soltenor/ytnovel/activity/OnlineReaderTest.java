/*
 * Drives the online reader for book 1001 under Robolectric and the stub server. The tests cover
 * paging within and across chapters, jumping to chapters, buying locked chapters or the whole
 * book, free mode, and downloading chapters for offline reading. Chapter loads finish
 * asynchronously, so the tests wait on state(), the reader's ReadState, or on the shown text
 * before asserting. In the paid flows, a reply for the content path is set before each action:
 * locked builds a refusal and bought builds a purchased chapter. The tests then check what the
 * reader shows, the parameters of the recorded requests, and the coin balance stored on the
 * account.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager.ReadState;
import com.soltenor.ytnovel.util.BusinessUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

public class OnlineReaderTest extends StoreSteps {

    /**
     * Chapter reads and chapter purchases both go through this path, so replacing its reply
     * controls what the reader receives next.
     */
    private static final String CONTENT = "/BestNovel/v3/getChapterContent42.php";

    /** From the store: book 1001's detail, 开始阅读, and the first chapter shown. */
    private ActivityOnlineBookReader openReader() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        // The method returns only once the first chapter's text is on screen.
        waitUntil(() -> content(reader).startsWith("第一章 小镇少年"));
        return reader;
    }

    /** From the store: book 1001's detail, its chapter list (目录), and a tap on one chapter. */
    private ActivityOnlineBookReader openChapter(String title) {
        YtActivityBookDetail detail = openDetail();
        detail.findViewById(R.id.llMenu).performClick();
        ActivityOnlineChapterList list = next(detail, ActivityOnlineChapterList.class);
        // The chapter list loads asynchronously, so the title is awaited before it is clicked.
        waitUntil(() -> find(list, title) != null);
        click(list, title);
        ActivityOnlineBookReader reader = next(list, ActivityOnlineBookReader.class);
        // Either outcome is accepted, because callers may have set a locked reply for the chapter.
        waitUntil(() -> state() == ReadState.LOAD_CHAPTER_CONTENT_SUCCESS || state() == ReadState.GET_CHAPTER_CONTENT_FAILED);
        return reader;
    }

    /** The stand-in server's refusal of a paid chapter, as the reader's content request receives it. */
    private static String locked(String code, int leftCoin) {
        // The test outcomes show how errorCode and leftCoin act together. Code 5 with 0 coins
        // shows only a login button. Code 2 with 120 coins shows the buy panel. Code 1 with 5
        // coins adds the recharge button. Code 3 refuses a purchase. The prices appear in the
        // panel as 20 for the chapter and 48 for the whole book, over the original 60.
        return "{\"status\":\"FAILED\",\"value\":{\"errorCode\":\"" + code + "\",\"prompt\":\"本章为付费章节\",\"leftCoin\":\""
                + leftCoin + "\",\"price\":\"20\",\"vipPrice\":\"16\",\"vipFree\":\"0\",\"isVip\":\"false\",\"adFree\":0,"
                + "\"wholeBookPrice\":\"60\",\"wholeBookDiscountPrice\":\"48\",\"wholeBookVipPrice\":\"40\"},\"encoding\":\"none\"}";
    }

    /** The stand-in server's reply to a bought chapter: its text and the coins the user has left. */
    private static String bought(String text, int leftCoin) {
        // leftCoin becomes the account's coin count, for example 100 after buying a chapter.
        return "{\"status\":\"SUCCESS\",\"value\":\"" + text + "\",\"leftCoin\":" + leftCoin + ",\"encoding\":\"base64\"}";
    }

    /**
     * A view counts as shown only if it and every ancestor are VISIBLE. That way a button inside a
     * hidden panel is not reported as visible.
     */
    private static boolean shown(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void readsChapterAndTurnsToNextPageAndChapter() {
        ActivityOnlineBookReader reader = openReader();
        String firstPage = content(reader);
        assertTrue(firstPage.contains("天还没亮，镇口的老槐树下"));
        assertTrue(text(reader).contains("1/6章"));

        // while the page is read, the next chapter is fetched ahead into the day's cache
        waitUntil(() -> BusinessUtil.isChapterCached(1001, "100102", 1765086400000L));
        // tapPage taps at a fraction of the page height: 0.9 pages forward, 0.1 goes back, and 0.5
        // opens the menu bar.
        tapPage(reader, 0.9);
        String secondPage = content(reader);
        assertTrue(!secondPage.equals(firstPage) && !secondPage.startsWith("第一章"));
        tapPage(reader, 0.1); // the top of the page goes back
        assertEquals(firstPage, content(reader));

        // The loop stops after ten taps, so a paging fault fails the assertion below instead of
        // looping forever. It waits after each tap because crossing into the next chapter loads
        // its content.
        for (int i = 0; i < 10 && !content(reader).startsWith("第二章"); i++) {
            tapPage(reader, 0.9);
            waitUntil(() -> state() == ReadState.LOAD_CHAPTER_CONTENT_SUCCESS);
        }
        assertTrue(content(reader).startsWith("第二章 远行"));
        assertTrue(text(reader).contains("2/6章"));
        assertTrue(server.getRequests(CONTENT).stream().anyMatch(r -> "100102".equals(r.params.get("chapterId"))));
        // Reaching the second chapter saves it as the book's last-read chapter.
        assertEquals(2, BookDao.getInstance().getBook(1001).getLastReadChapter());
    }

    @Test
    public void chapterMenuJumpsAndTheLastPageEnds() {
        ActivityOnlineBookReader reader = openReader();
        pickChapter(reader, "第六章 归途");
        waitUntil(() -> content(reader).startsWith("第六章 归途"));
        // The test taps forward until the end-of-book toast appears, with a limit of ten taps.
        for (int i = 0; i < 10 && !"没有了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            tapPage(reader, 0.9);
        }
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());
        assertTrue(content(reader).contains("归途"));
    }

    @Test
    public void paidChapterNeedsLoginThenCoinsTheServerCounts() {
        // Code 5 with no coins is the logged-out case.
        server.setReply(CONTENT, locked("5", 0));
        ActivityOnlineBookReader reader = openChapter("第五章 风暴");
        assertEquals(ReadState.GET_CHAPTER_CONTENT_FAILED, state());
        // A locked chapter shows only its title as content.
        assertEquals("第五章 风暴", content(reader));
        View loginButton = reader.findViewById(R.id.btnLogin);
        assertTrue(shown(loginButton));
        assertFalse(shown(reader.findViewById(R.id.llBuyChapter)));
        loginButton.performClick();
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // logged in, the user opens the last chapter; the server offers it for 20 of the user's 120 coins
        login();
        // Code 2 offers the chapter for sale. The 120-coin balance covers the price, which is why
        // the recharge button stays hidden below.
        server.setReply(CONTENT, locked("2", 120));
        pickChapter(reader, "第六章 归途");
        assertTrue(shown(reader.findViewById(R.id.llBuyChapter)));
        assertEquals("20阅币", ((TextView) reader.findViewById(R.id.tvChapterPrice)).getText().toString());
        // The whole-book offer shows the discount price, 48, with the original 60 after a slash.
        assertEquals("48阅币", ((TextView) reader.findViewById(R.id.tvWholePrice)).getText().toString());
        assertEquals("/60阅币", ((TextView) reader.findViewById(R.id.tvOldWholePrice)).getText().toString());
        assertFalse(shown(reader.findViewById(R.id.btnBuyCoin)));
        assertEquals("第六章 归途", content(reader));

        server.setReply(CONTENT, bought("雷声滚过海面。", 100));
        // Buying a single chapter sends autoBay=1 with the chapter id and openId.
        reader.findViewById(R.id.llBuyChapter).performClick();
        waitUntil(() -> content(reader).contains("雷声滚过海面。"));
        assertTrue(content(reader).startsWith("第六章 归途"));
        assertTrue(server.getRequests(CONTENT).stream().anyMatch(r -> "100106".equals(r.params.get("chapterId"))
                && "1".equals(r.params.get("autoBay")) && "open10001".equals(r.params.get("openId"))));
        // The leftCoin in the purchase reply replaces the account's balance.
        assertEquals(100.0, AccountManager.getInstance().getUserInfo().getCoin(), 0.001);

        // the chapter before it is still locked: this time the whole book is bought at its discount price
        server.setReply(CONTENT, locked("2", 100));
        pickChapter(reader, "第五章 风暴");
        server.setReply(CONTENT, bought("风停了，船靠了岸。", 52));
        // The whole-book purchase sends bayWholeBook=1 with autoBay=0. The reply leaves 52 coins,
        // which is 100 minus the discount price of 48.
        reader.findViewById(R.id.llBuyWhole).performClick();
        waitUntil(() -> content(reader).contains("风停了，船靠了岸。"));
        assertTrue(server.getRequests(CONTENT).stream().anyMatch(r -> "100105".equals(r.params.get("chapterId"))
                && "1".equals(r.params.get("bayWholeBook")) && "0".equals(r.params.get("autoBay"))));
        assertEquals(52.0, AccountManager.getInstance().getUserInfo().getCoin(), 0.001);
    }

    @Test
    public void paidChapterWithTooFewCoinsStaysLockedAndOffersRecharge() {
        server.setReply(CONTENT, locked("5", 0));
        ActivityOnlineBookReader reader = openChapter("第五章 风暴");
        login();
        // Code 1 with only 5 coins is the case where the user cannot afford the chapter.
        server.setReply(CONTENT, locked("1", 5));
        pickChapter(reader, "第五章 风暴");
        TextView recharge = reader.findViewById(R.id.btnBuyCoin);
        assertTrue(shown(recharge));
        assertEquals("充值阅币，帐户余额：5阅币", recharge.getText().toString());
        // Even a refusal updates the account balance from its leftCoin.
        assertEquals(5.0, AccountManager.getInstance().getUserInfo().getCoin(), 0.001);
        // both offers cost more than the balance: they are shown dimmed
        assertEquals(R.drawable.bg_pop_recommend_read_disable,
                shadowOf(reader.findViewById(R.id.llBuyChapter).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_pop_recommend_read_disable,
                shadowOf(reader.findViewById(R.id.llBuyWhole).getBackground()).getCreatedFromResId());
        // buying anyway sends the one-shot flag, and the server refuses the purchase (code 3): the chapter
        // stays locked and recharging is offered again
        server.setReply(CONTENT, locked("3", 5));
        // Taking the request count first means the click's request is found at index asked.
        int asked = server.getRequests(CONTENT).size();
        reader.findViewById(R.id.llBuyChapter).performClick();
        waitUntil(() -> server.getRequests(CONTENT).size() > asked);
        waitUntil(() -> state() == ReadState.GET_CHAPTER_CONTENT_FAILED);
        assertEquals("1", server.getRequests(CONTENT).get(asked).params.get("autoBay"));
        assertEquals("第五章 风暴", content(reader));
        assertTrue(shown(recharge));
        recharge.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void freeModeChapterWithoutTextFailsInsteadOfAskingAgain() {
        // With appStatus 0 and an online config that sets defaultFreeMode to 1, the app enters
        // free mode, which isFreeMode confirms below.
        com.soltenor.ytnovel.util.PreferencesUtil.getInstance(app).putInt("appStatus", 0);
        server.setReply("/BestNovel/getAppOnlineConfig.php",
                "{\"status\":\"SUCCESS\",\"value\":{\"defaultFreeMode\":\"1\"},\"encoding\":\"decodeKey\"}");
        // Free-mode chapter content comes from this path, and here it is an empty array.
        server.setReply("/BestNovel/vv/getChapterContentByFr.php", "{\"status\":\"SUCCESS\",\"value\":[],\"encoding\":\"base64\"}");
        YtActivityBookDetail detail = openDetail();
        assertTrue(BusinessUtil.isFreeMode());
        click(detail, "开始阅读");
        next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> state() == ReadState.GET_CHAPTER_CONTENT_FAILED);
        // Exactly one request is recorded: the empty reply ends in failure without a second
        // attempt.
        assertEquals(1, server.getRequests("/BestNovel/vv/getChapterContentByFr.php").size());
    }

    @Test
    public void downloadsSelectedChaptersForOfflineReading() {
        ActivityOnlineBookReader reader = openReader();
        tapPage(reader, 0.5); // the middle of the page opens the menu bar
        click(reader, "目录");
        ActivityOnlineBookMenu menu = next(reader, ActivityOnlineBookMenu.class);
        click(menu, "下载");
        ActivityOnlineChapterSelectDownload select = next(menu, ActivityOnlineChapterSelectDownload.class);
        waitUntil(() -> find(select, "第三章 山门") != null);
        // Two chapters are selected before the download starts.
        click(select, "第三章 山门");
        click(select, "第四章 海市");
        select.findViewById(R.id.btnDownload).performClick();
        // The download is finished only when the queue is empty and the manager is idle. Checking
        // only one of the two could pass while a chapter is still in progress.
        waitUntil(() -> BookChapterDownloadManager.getInstance().getChapters().isEmpty()
                && !BookChapterDownloadManager.getInstance().isDownloading());
        // Each download path is built from the book id, the chapter id and a per-chapter number.
        assertTrue(new File(BusinessUtil.getChapterDownloadPath(1001, "100103", 1765172800000L)).isFile());
        assertTrue(new File(BusinessUtil.getChapterDownloadPath(1001, "100104", 1765259200000L)).isFile());

        // a paid chapter needs a logged-in user before it can be bought and queued
        click(select, "第五章 风暴");
        select.findViewById(R.id.btnDownload).performClick();
        // While logged out, downloading a paid chapter opens the login screen instead.
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        login();
        select.findViewById(R.id.btnDownload).performClick();
        // This dialog confirms buying the selected chapter before it is queued.
        click(ShadowDialog.getLatestDialog(), "直接购买");
        waitUntil(() -> server.getRequests("/BestNovel/vv/buyChapters.php").size() == 1);
        StubServer.Request buy = server.getRequests("/BestNovel/vv/buyChapters.php").get(0);
        // Only the paid chapter's id is sent in the purchase.
        assertEquals("100105", buy.params.get("chapterIds"));
        assertEquals("open10001", buy.params.get("openId"));
        waitUntil(() -> new File(BusinessUtil.getChapterDownloadPath(1001, "100105", 1765345600000L)).isFile());
        assertEquals(100.0, AccountManager.getInstance().getUserInfo().getCoin(), 0.001);
    }

    @Test
    public void pendingDownloadsResumeAndCanBeDeleted() {
        ActivityOnlineBookReader reader = openReader();
        tapPage(reader, 0.5); // the middle of the page opens the menu bar
        click(reader, "目录");
        ActivityOnlineBookMenu menu = next(reader, ActivityOnlineBookMenu.class);
        click(menu, "下载");
        ActivityOnlineChapterSelectDownload select = next(menu, ActivityOnlineChapterSelectDownload.class);
        waitUntil(() -> find(select, "第三章 山门") != null);
        // A reply that is not JSON makes the downloads fail, so the queue stops with both chapters
        // still waiting.
        server.setReply(CONTENT, "not a reply"); // the connection breaks down: the queue stops
        click(select, "第三章 山门");
        click(select, "第四章 海市");
        select.findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> !BookChapterDownloadManager.getInstance().isDownloading());
        assertEquals(2, BookChapterDownloadManager.getInstance().getChapters().size());

        // In book mode, tab 3 holds the shelf, and its cache button opens the download queue.
        ActivityMainTab main = startBookMode();
        main.getTabHost().setCurrentTab(3);
        idle();
        Activity shelf = main.getCurrentActivity();
        shelf.findViewById(R.id.btnCache).performClick();
        ActivityChapterCacheList queue = next(shelf, ActivityChapterCacheList.class);
        assertTrue(text(queue).contains("待下载章节(2)"));
        assertTrue(text(queue).contains("第三章 山门"));

        queue.findViewById(R.id.btnDel).performClick();
        ActivityChapterCacheDelList delete = next(queue, ActivityChapterCacheDelList.class);
        click(delete, "第四章 海市");
        delete.findViewById(R.id.btnRight).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        // After the confirmation the queue holds one chapter, and the queue screen's count
        // follows.
        assertEquals(1, BookChapterDownloadManager.getInstance().getChapters().size());
        assertTrue(text(queue).contains("待下载章节(1)"));

        // Removing the override restores the normal content reply, so the resumed download
        // succeeds.
        server.clearReply(CONTENT);
        click(queue, "开始下载");
        waitUntil(() -> BookChapterDownloadManager.getInstance().getChapters().isEmpty());
        assertTrue(text(queue).contains("待下载章节(0)"));
        assertTrue(new File(BusinessUtil.getChapterDownloadPath(1001, "100103", 1765172800000L)).isFile());
        // The deleted chapter was never downloaded, so no file exists for it.
        assertFalse(new File(BusinessUtil.getChapterDownloadPath(1001, "100104", 1765259200000L)).isFile());
    }
}
