/*
 * Exercises the bookshelf side of the app under Robolectric: collecting from a detail page, the
 * reader's add-to-shelf prompt, removing books one at a time or several from the manager, cloud
 * backup and restore, reading history, purchased books and auto-buy. Screens are driven by their
 * visible text through click, find and text, and the newest dialog is fetched with
 * ShadowDialog.getLatestDialog. Books 1001 to 1003 are on the shelf after the first start. Each
 * test checks the local DAOs and the requests recorded by the stub server, awaiting asynchronous
 * replies with waitUntil.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookReadHistoryDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

public class ShelfTest extends StoreSteps {

    /**
     * Switches the main tab host to index, lets it settle, and returns the activity now shown. In
     * book mode tab 3 is the shelf and tab 4 the mine screen.
     */
    private static Activity tab(ActivityMainTab main, int index) {
        main.getTabHost().setCurrentTab(index);
        idle();
        return main.getCurrentActivity();
    }

    @Test
    public void collectAndUncollectFromTheDetailPage() {
        YtActivityBookDetail detail = openDetail();
        // the first start put the editors' picks on the shelf
        assertNotNull(BookDao.getInstance().getBook(1001));
        // Uncollecting deletes book 1001 locally, and the button label switches to the collect
        // text.
        click(detail, "取消收藏");
        assertNull(BookDao.getInstance().getBook(1001));
        assertNotNull(find(detail, "收 藏"));
        click(detail, "收 藏");
        // Collecting again stores the whole book, and the collect is reported to the server
        // exactly once.
        ModelBook stored = BookDao.getInstance().getBook(1001);
        assertEquals("山海行记", stored.getBookName());
        waitUntil(() -> server.getRequests("/BestNovel/addCollectCount.php").size() == 1);
        assertNotNull(find(detail, "取消收藏"));
    }

    @Test
    public void readerOffersTheShelfAndTheShelfRemovesABook() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "取消收藏");
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> BookReadHistoryDao.getInstance().getBooks().size() > 0
                && reader.findViewById(R.id.tvContent) != null
                && text(reader).contains("第一章 小镇少年"));
        // Backing out of a book that is not on the shelf asks whether to add it. Answering yes
        // stores it with lastReadChapter 1 and finishes the reader.
        reader.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(find(prompt, "\n是否将此书添加到书架?\n"));
        click(prompt, "是");
        assertTrue(reader.isFinishing());
        assertEquals(1, BookDao.getInstance().getBook(1001).getLastReadChapter());

        ActivityMainTab main = startBookMode();
        Activity shelf = tab(main, 3);
        longClick(shelf, "山海行记");
        // A long press offers removal, and a second dialog confirms it.
        click(ShadowDialog.getLatestDialog(), "移除书架");
        click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertNull(BookDao.getInstance().getBook(1001));
        assertNull(find(shelf, "山海行记"));

        // several at once, from 编辑 → 管理书架
        click(shelf, "编辑");
        click(ShadowDialog.getLatestDialog(), "管理书架");
        YtActivityBookManager manager = next(shelf, YtActivityBookManager.class);
        click(manager, "星河书院");
        click(manager, "长安小吏");
        // The delete label counts the selected books, here 2. Two dialogs follow, and the toast
        // appears only after both are answered.
        click(manager, "删除(2)");
        click(ShadowDialog.getLatestDialog(), "确定");
        click(ShadowDialog.getLatestDialog(), "否");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BookDao.getInstance().getBook(1002));
        assertNull(BookDao.getInstance().getBook(1003));
    }

    @Test
    public void shelfOpensBooksSwitchesModeAndShowsTheServersPick() {
        ActivityMainTab main = startBookMode();
        Activity shelf = tab(main, 3);
        Activity firstShelf = shelf;
        // The guess-you-like section appears once the server's reply arrives, together with the
        // book it suggests.
        waitUntil(() -> find(firstShelf, "猜你喜欢") != null);
        assertTrue(text(shelf).contains("灯塔守望者"));
        // The shelf asks for the last chapter titles of all three books in one bookIds parameter.
        String ids = server.getRequests("/BestNovel/v2/getLastChapterTitles.php").get(0).params.get("bookIds");
        assertTrue(ids.contains("1001") && ids.contains("1002") && ids.contains("1003"));

        // a pick the user has not read yet opens its detail page; once read, the book opens in the reader
        click(shelf, "山海行记");
        YtActivityBookDetail detail = next(shelf, YtActivityBookDetail.class);
        assertEquals(1001, ((ModelBook) detail.getIntent().getSerializableExtra(YtActivityBookDetail.BOOK)).getBookId());
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(reader).contains("第一章 小镇少年"));
        reader.onBackPressed();

        // A fresh main tab is started so the shelf reloads with the reading history. The same tap
        // now opens the reader with fromBookShelf set.
        shelf = tab(startBookMode(), 3);
        click(shelf, "山海行记");
        ActivityOnlineBookReader again = next(shelf, ActivityOnlineBookReader.class);
        assertTrue(again.getIntent().getBooleanExtra("fromBookShelf", false));

        // Switching to list mode stores shelf mode 1, and the toggle then offers grid.
        click(shelf, "列 表");
        assertEquals(1, BusinessUtil.getShelfMode());
        assertNotNull(find(shelf, "网 格"));
        assertTrue(text(shelf).contains("长安小吏"));
    }

    @Test
    public void backUpAndRestoreTheShelfInTheCloud() throws Exception {
        ActivityMainTab main = startBookMode();
        Activity shelf = tab(main, 3);
        // a guest is asked to log in first
        click(shelf, "备份书架");
        // A guest's backup starts the password login screen.
        click(ShadowDialog.getLatestDialog(), "备份书架到云端");
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        login();
        click(shelf, "备份书架");
        click(ShadowDialog.getLatestDialog(), "备份书架到云端");
        click(ShadowDialog.getLatestDialog(), "确定");
        waitUntil(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        // The shelf goes up as a URL-encoded JSON data parameter, decoded here as UTF-8, next to
        // the user's openId.
        String body = URLDecoder.decode(server.getRequests("/BestNovel/vv/backUpBookShelf.php").get(0).params.get("data"), "utf-8");
        assertTrue(body.contains("\"book_id\":\"1001\""));
        assertEquals("open10001", server.getRequests("/BestNovel/vv/backUpBookShelf.php").get(0).params.get("openId"));

        // restore without keeping the shelf: the cloud's books replace it
        click(shelf, "恢复书架");
        Dialog restore = ShadowDialog.getLatestDialog();
        // The keep-existing option is clicked before restoring. Afterwards book 1001 is gone and
        // the cloud's books are shown, such as 1004 at chapter 3.
        click(restore, "保留书架上现有的书");
        click(restore, "恢复");
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BookDao.getInstance().getBook(1001));
        assertEquals(3, BookDao.getInstance().getBook(1004).getLastReadChapter());
        assertTrue(text(shelf).contains("雨巷来信"));
        assertTrue(text(shelf).contains("云端剑歌"));
        assertFalse(text(shelf).contains("山海行记"));
    }

    @Test
    public void readingHistoryLocalAndInTheCloud() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        // Waiting for a history row makes sure the reader has recorded the read before the mine
        // tab is opened.
        waitUntil(() -> BookReadHistoryDao.getInstance().getBooks().size() > 0);

        ActivityMainTab main = startBookMode();
        Activity mine = tab(main, 4);
        click(mine, "阅读历史");
        ActivityReadHistory history = next(mine, ActivityReadHistory.class);
        assertTrue(text(history).contains("山海行记"));
        // the cloud lists need a logged-in user
        history.findViewById(R.id.btnMore).performClick();
        click(ShadowDialog.getLatestDialog(), "云端阅读记录");
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        login();
        history.findViewById(R.id.btnMore).performClick();
        click(ShadowDialog.getLatestDialog(), "云端阅读记录");
        ActivityOnlineReadHistory cloud = next(history, ActivityOnlineReadHistory.class);
        waitUntil(() -> text(cloud).contains("书名: 雨巷来信"));
        // The cloud list is requested with the logged-in user's openId.
        assertEquals("open10001", server.getRequests("/BestNovel/v3/getReadBooks.php").get(0).params.get("openId"));

        click(history, "清 空");
        // Clearing empties both the local history table and the shown list.
        assertEquals(0, BookReadHistoryDao.getInstance().getBooks().size());
        assertFalse(text(history).contains("山海行记"));
    }

    @Test
    public void purchasedBooksAndTheirChapters() {
        ActivityMainTab main = startBookMode();
        Activity mine = tab(main, 4);
        click(mine, "已购书籍");
        // Purchased books also require login.
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        login();
        click(mine, "已购书籍");
        ActivityPurchasedBooks bought = next(mine, ActivityPurchasedBooks.class);
        waitUntil(() -> find(bought, "山海行记") != null);
        assertEquals("open10001", server.getRequests("/BestNovel/v3/getPurchasedBooks.php").get(0).params.get("openId"));
        click(bought, "山海行记");
        ActivityPurchasedChapters chapters = next(bought, ActivityPurchasedChapters.class);
        waitUntil(() -> find(chapters, "第五章 风暴") != null);
        // Opening a bought book lists its bought chapters for book 1001, with the coins spent on
        // each.
        assertTrue(text(chapters).contains("花费 20 阅币"));
        assertEquals("1001", server.getRequests("/BestNovel/vv/getPurchasedChapters.php").get(0).params.get("bookId"));
    }

    @Test
    public void autoBuySetInTheReaderIsListedAndCancelled() {
        YtActivityBookDetail detail = openDetail();
        login();
        // The stub answers every chapter request as a paid chapter priced 20 with 120 coins left,
        // which makes the reader offer auto-buy.
        server.setReply("/BestNovel/v3/getChapterContent42.php", "{\"status\":\"FAILED\",\"value\":{\"errorCode\":\"2\","
                + "\"prompt\":\"本章为付费章节\",\"leftCoin\":\"120\",\"price\":\"20\",\"vipPrice\":\"16\",\"vipFree\":\"0\","
                + "\"isVip\":\"false\",\"adFree\":0,\"wholeBookPrice\":\"0\"},\"encoding\":\"none\"}");
        detail.findViewById(R.id.llMenu).performClick();
        ActivityOnlineChapterList list = next(detail, ActivityOnlineChapterList.class);
        waitUntil(() -> find(list, "第五章 风暴") != null);
        click(list, "第五章 风暴");
        ActivityOnlineBookReader reader = next(list, ActivityOnlineBookReader.class);
        waitUntil(() -> reader.findViewById(R.id.tvAutoBuy).getVisibility() == android.view.View.VISIBLE);
        reader.findViewById(R.id.tvAutoBuy).performClick();
        // Tapping auto-buy marks book 1001 for auto-buy.
        assertTrue(BusinessUtil.isAutoBuy(1001));
        // from now on every chapter of the book is asked for with auto-buy
        int asked = server.getRequests("/BestNovel/v3/getChapterContent42.php").size();
        pickChapter(reader, "第五章 风暴");
        waitUntil(() -> server.getRequests("/BestNovel/v3/getChapterContent42.php").size() > asked);
        // The request parameter is spelled autoBay and carries 1 once auto-buy is on.
        assertEquals("1", server.getRequests("/BestNovel/v3/getChapterContent42.php").get(asked).params.get("autoBay"));

        serverCountsCoins(100);
        Activity mine = tab(startBookMode(), 4);
        click(mine, "已购书籍");
        ActivityPurchasedBooks bought = next(mine, ActivityPurchasedBooks.class);
        click(bought, "自动购买");
        ActivityAutoBuyBooks auto = next(bought, ActivityAutoBuyBooks.class);
        // Tapping the book in the auto-buy list and confirming turns auto-buy off and removes the
        // book from the list.
        click(auto, "山海行记");
        click(ShadowDialog.getLatestDialog(), "确定取消");
        assertFalse(BusinessUtil.isAutoBuy(1001));
        assertNull(find(auto, "山海行记"));
    }
}
