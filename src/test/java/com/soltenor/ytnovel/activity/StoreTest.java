/*
 * Drives the reading-mode store screens the way a user would. Each test starts the app through the
 * StoreSteps helpers, taps shown texts, and waits for the server's replies to be drawn. It then
 * checks what is on screen and the parameters of the newest request the app sent to a server path.
 * A test that needs other data replaces one path's reply with setReply before it opens the screen
 * that asks for it. StoreSteps clears the chapter cache folders and the in-flight chapter ids
 * before each test.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.SearchHistoryDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class StoreTest extends StoreSteps {

    /**
     * Reads one parameter of the newest request to a path, so after several taps (filters, tabs)
     * the test checks what its last action sent. A path that was never called throws with the path
     * named, instead of giving null and a vague equality failure.
     */
    private static String param(String path, String name) {
        java.util.List<StubServer.Request> list = server.getRequests(path);
        if (list.isEmpty()) throw new AssertionError("no request to " + path);
        return list.get(list.size() - 1).params.get(name);
    }

    @Test
    public void storeHomeShowsChannelsAndOpensABook() {
        YtActivityBookStore store = openStore();
        assertTrue(text(store).contains("主编力荐"));
        assertTrue(text(store).contains("长安城里一个小吏的二十年。"));
        click(store, "山海行记");
        YtActivityBookDetail detail = next(store, YtActivityBookDetail.class);
        waitUntil(() -> find(detail, "读书的猫") != null);
        // The bookId of the detail request shows that tapping the row opened book 1001 and not
        // some other book.
        assertEquals("1001", param("/BestNovel/vv/getNovelByIdV2.php", "bookId"));
        String shown = text(detail);
        // Adjacent shown texts are joined by '|', so this checks that the author and the genre
        // appear side by side.
        assertTrue(shown.contains("青石|玄幻"));
        assertTrue(shown.contains("少年离开小镇，踏上寻找山海尽头的旅途。"));
        assertTrue(shown.contains("文笔清新，山海的描写很有画面感。"));
        assertTrue(shown.contains("共6章"));
    }

    @Test
    public void aChannelsScrollRowOpensAnAudioBookAndItsRightMoreTheFullList() {
        // six books in their own order: two in the grid, four in the scrolling row, one of them an audio book
        server.setReply("/BestNovel/vv/getHomeRecommendNovelList.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\","
                + "\"value\":[{\"id\":9,\"title\":\"猜你喜欢\",\"resort\":\"0\",\"hasMore\":true,\"rightMore\":true,\"books\":["
                + "{\"bookId\":1001,\"bookName\":\"山海行记\",\"author\":\"青石\"},"
                + "{\"bookId\":1002,\"bookName\":\"星河书院\",\"author\":\"南风\"},"
                + "{\"bookId\":1003,\"bookName\":\"长安小吏\",\"author\":\"北窗\"},"
                + "{\"bookId\":-801,\"bookName\":\"山海行记（有声版）\",\"author\":\"青石\",\"isAudioBook\":1},"
                + "{\"bookId\":1004,\"bookName\":\"雨巷来信\",\"author\":\"林溪\"},"
                + "{\"bookId\":1005,\"bookName\":\"云端剑歌\",\"author\":\"白羽\"}]}]}");
        // openStore comes after setReply because the store home requests its channels while it
        // starts; a reply set later would not be used.
        YtActivityBookStore store = openStore();
        // The audio entry has a negative bookId and isAudioBook 1, so tapping it must open the
        // audio detail screen and not YtActivityBookDetail.
        click(store, "山海行记（有声版）");
        next(store, com.soltenor.ytnovel.audios.ActivityAudioBookDetail.class);

        // the channel shows only its right-hand 更多
        click(store, "更多");
        ActivityRecommendNovelList all = next(store, ActivityRecommendNovelList.class);
        assertTrue(text(all).contains("猜你喜欢"));
        // 灯塔守望者 is not among the six books of the replaced channel, so finding it shows that the
        // full list came from its own request.
        waitUntil(() -> find(all, "灯塔守望者") != null);
        // channelId 9 is the id of the replaced channel, so this ties the 更多 tap to that channel.
        assertEquals("9", param("/BestNovel/vv/getNovelListByChannelId.php", "channelId"));
    }

    @Test
    public void newSignedMonthlyAndCompletedLists() {
        YtActivityBookStore store = openStore();
        click(store, "新书");
        YtActivityBookStoreNew lists = next(store, YtActivityBookStoreNew.class);
        waitUntil(() -> find(lists, "新书速递") != null);
        assertTrue(text(lists).contains("灯塔守望者"));

        click(lists, "签约");
        // The wait is on the request count and not only on a title, so the later check that 签约 is
        // not fetched again starts from exactly one request.
        waitUntil(() -> server.getRequests("/BestNovel/v2/getLatestSignBookList.php").size() == 1);
        waitUntil(() -> find(lists, "云端剑歌") != null);
        // The first tap on a tab asks for page 0.
        assertEquals("0", param("/BestNovel/v2/getLatestSignBookList.php", "page"));
        click(lists, "充值");
        waitUntil(() -> server.getRequests("/BestNovel/v2/getLatestChargeBookList.php").size() == 1);
        waitUntil(() -> find(lists, "雨巷来信") != null);
        click(lists, "完结");
        waitUntil(() -> server.getRequests("/BestNovel/v2/getRecommendNovelList1.php").size() == 1);
        waitUntil(() -> find(lists, "长安小吏") != null);
        // a page already filled is not fetched again
        click(lists, "签约");
        // No wait is needed: tap() has already run idle(), so a second fetch would already be
        // recorded.
        assertEquals(1, server.getRequests("/BestNovel/v2/getLatestSignBookList.php").size());

        click(lists, "云端剑歌");
        YtActivityBookDetail detail = next(lists, YtActivityBookDetail.class);
        assertEquals("1005", param("/BestNovel/vv/getNovelByIdV2.php", "bookId"));

        // The store is still alive under the opened screens, so its own 完结 entry is tapped. It
        // opens ActivityEndRecommendNovels, a different screen from the 完结 tab inside
        // YtActivityBookStoreNew.
        click(store, "完结");
        ActivityEndRecommendNovels end = next(store, ActivityEndRecommendNovels.class);
        waitUntil(() -> find(end, "完本精选") != null);
        assertTrue(text(end).contains("长安小吏|北窗 著"));
    }

    @Test
    public void browseByCategoryAndFilter() {
        ActivityMainTab main = startBookMode();
        // Tab 1 hosts the category page; idle() lets the hosted activity finish starting before
        // getCurrentActivity reads it.
        main.getTabHost().setCurrentTab(1);
        idle();
        Activity types = main.getCurrentActivity();
        assertTrue(types instanceof YtActivityBookStoreTypeNew);
        waitUntil(() -> find(types, "武侠") != null);
        click(types, "武侠");
        YtActivityCateBooksList cate = next(types, YtActivityCateBooksList.class);
        assertTrue(text(cate).contains("分类: 武侠"));
        waitUntil(() -> find(cate, "山海行记") != null);
        // The category tap sends the category's id as type2.
        assertEquals("5", param("/BestNovel/getNewNovelList.php", "type2"));

        click(cate, "传统武侠");
        // Each filter tap queries the same path again, so a count of 2 and then 3 marks each
        // filter's own request. type3 carries the sub-category and end the completed filter.
        waitUntil(() -> server.getRequests("/BestNovel/getNewNovelList.php").size() == 2);
        assertEquals("501", param("/BestNovel/getNewNovelList.php", "type3"));
        click(cate, "完结");
        waitUntil(() -> server.getRequests("/BestNovel/getNewNovelList.php").size() == 3);
        assertEquals("1", param("/BestNovel/getNewNovelList.php", "end"));
    }

    @Test
    public void browseSubjects() {
        ActivityMainTab main = startBookMode();
        main.getTabHost().setCurrentTab(1);
        idle();
        Activity types = main.getCurrentActivity();
        // 专题 switches a section inside the same category activity, so the subject entry is looked
        // for in types.
        click(types, "专题");
        waitUntil(() -> find(types, "书单推荐") != null);
        click(types, "书单推荐");
        YtActivityBookSubjectDetail subject = next(types, YtActivityBookSubjectDetail.class);
        waitUntil(() -> find(subject, "长安小吏") != null);
        assertEquals("31", param("/BestNovel/getNovelSubjectBookList.php", "subjectId"));
        assertTrue(text(subject).contains("雨巷来信"));
    }

    @Test
    public void searchBooksAndKeepHistory() {
        YtActivityBookStore store = openStore();
        // The search icon is clicked by id because it shows no text that find() could match.
        store.findViewById(R.id.ivSearch).performClick();
        ActivitySearchMain search = next(store, ActivitySearchMain.class);
        waitUntil(() -> find(search, "热门搜索") != null);
        ((EditText) search.findViewById(R.id.etSearch)).setText("山海");
        search.findViewById(R.id.btnSearch).performClick();
        ActivitySearchResult result = next(search, ActivitySearchResult.class);
        waitUntil(() -> find(result, "山海行记") != null);
        assertEquals("山海", param("/BestNovel/vv/searchNovelV2.php", "keyword"));
        // The keyword is written to the search history database when the search runs.
        assertEquals("山海", SearchHistoryDao.getInstance().getSearchHistory().get(0).getKeyword());
        // 有声书 sends a separate audio search with the same keyword and shows its results in the
        // same screen.
        click(result, "有声书");
        waitUntil(() -> find(result, "山海行记（有声版）") != null);
        assertEquals("山海", param("/BestNovel/audio/getAudioListBySearch.php", "keyword"));
        click(result, "山海行记（有声版）");
        next(result, com.soltenor.ytnovel.audios.ActivityAudioBookDetail.class);
    }

    @Test
    public void anEmptySearchTakesTheSuggestedKeyOrIsRefused() {
        YtActivityBookStore store = openStore();
        store.findViewById(R.id.ivSearch).performClick();
        ActivitySearchMain search = next(store, ActivitySearchMain.class);
        EditText field = search.findViewById(R.id.etSearch);
        // Waiting until the hint is no longer the placeholder makes sure the suggested-key reply
        // has reached the field before the empty search is tried.
        waitUntil(() -> server.getRequests("/BestNovel/v2/getRecommendSearchKey.php").size() > 0
                && !"输入关键字".equals(String.valueOf(field.getHint())));
        String suggested = field.getHint().toString();
        search.findViewById(R.id.btnSearch).performClick();
        // With the field empty, the suggested hint is used as the keyword for the result screen.
        assertEquals(suggested, shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));

        // touching the field puts the plain prompt back: an empty search is then refused
        long t = android.os.SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the field to put back its plain prompt.
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity above took the earlier search intent off the queue, so anything
        // queued now would be a refused search that went through.
        assertTrue(shadowOf(search).peekNextStartedActivity() == null);
    }

    @Test
    public void continueTheLastRead() {
        YtActivityBookStore store = openStore();
        click(store, "山海行记");
        YtActivityBookDetail detail = next(store, YtActivityBookDetail.class);
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(reader).contains("第一章 小镇少年"));
        // The page content after a tap near the bottom is kept, so the resumed reader is checked
        // against the saved position and not just the book.
        tapPage(reader, 0.9);
        String page = content(reader);
        reader.onBackPressed();

        // the next start offers to go on where the user left
        YtActivityBookStore again = openStore();
        assertTrue(text(again).contains("上次阅读:|山海行记"));
        click(again, "继续阅读");
        ActivityOnlineBookReader resumed = next(again, ActivityOnlineBookReader.class);
        assertEquals(1001, ((com.soltenor.ytnovel.model.ModelBook) resumed.getIntent().getSerializableExtra("book")).getBookId());
        waitUntil(() -> page.equals(content(resumed)));
        // The continue prompt is gone from the old store screen once it has been used.
        assertTrue(find(again, "继续阅读") == null);
    }

    @Test
    public void pastFeaturedBooksAndReport() {
        YtActivityBookStore store = openStore();
        // ivMorePmd is clicked by id because it carries no text.
        store.findViewById(R.id.ivMorePmd).performClick();
        ActivityPmdList featured = next(store, ActivityPmdList.class);
        waitUntil(() -> find(featured, "云端剑歌") != null);
        click(featured, "云端剑歌");
        // A featured book opens straight into the reader, not the detail page; the book extra
        // names 1005.
        ActivityOnlineBookReader reader = next(featured, ActivityOnlineBookReader.class);
        assertEquals(1005, ((com.soltenor.ytnovel.model.ModelBook) reader.getIntent().getSerializableExtra("book")).getBookId());

        click(store, "举报");
        ActivityAddReport report = next(store, ActivityAddReport.class);
        EditText content = report.findViewById(R.id.etContent);
        content.setText("广告");
        report.findViewById(R.id.btnRight).performClick();
        // Content shorter than 5 characters is refused with a toast before any confirmation.
        assertEquals("举报内容不能少于5个字哦", ShadowToast.getTextOfLatestToast());
        content.setText("书名涉嫌抄袭其他作品");
        report.findViewById(R.id.btnRight).performClick();
        // The report is sent only after this confirmation dialog is accepted.
        click(ShadowDialog.getLatestDialog(), "确定");
        waitUntil(() -> server.getRequests("/BestNovel/v3/addReport.php").size() == 1);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), "举报成功，我们会尽快处理") != null);
        // The report text must appear in the request the server recorded.
        assertTrue(server.getRequests("/BestNovel/v3/addReport.php").get(0).toString().contains("书名涉嫌抄袭其他作品"));
    }
}
