/*
 * Walks the audio-book feature through its real screens: loading screen, main tabs, audio store,
 * book detail, player, comments, downloads, purchases and the shelf backup. The helpers chain in
 * that order (openMain, openAudioStore, openDetail, play), each taking the started activity with
 * next and waiting on loaded views or on the player state. pass moves the main looper clock
 * forward, so playback time and progress refresh advance without real waiting. Assertions read
 * what the screens show, what the test server recorded per request path, and local stores such as
 * BookDao, PlayHistoryDao and DownloadManager.
 */
package com.soltenor.ytnovel.audios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAutoBuyBooks;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.activity.ActivityMine;
import com.soltenor.ytnovel.activity.ActivityPurchasedBooks;
import com.soltenor.ytnovel.activity.ActivityTimerClose;
import com.soltenor.ytnovel.activity.YtActivityBookShelf;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.activity.YtActivityBookStore;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.download.ActivityAudioDownloadManager;
import com.soltenor.ytnovel.audios.download.ActivityChapterSelectDownload;
import com.soltenor.ytnovel.audios.download.DownloadManager;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

public class AudioBookTest extends AppTestBase {

    /**
     * Name of the first book in the first store channel; its detail request asks for bookId 801.
     */
    private static final String BOOK = "山海行记（有声版）";

    /**
     * The 600000 ms duration is what the player shows as 10:00, and it is the span pass(600000)
     * plays through to reach a chapter's end.
     */
    @Before
    public void audioPlays() {
        // host: every audio source plays for ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The main tabs, reached from the start with the book tabs on (as the settings switch sets them). */
    private static ActivityMainTab openMain() {
        // Both preferences are written before ActivityLoading starts, so its start-up reads them.
        // The loading screen starts the next activity later, hence the wait on
        // peekNextStartedActivity before next takes it.
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return next(loading, ActivityMainTab.class);
    }

    /**
     * Advances the main looper clock by ms and runs whatever falls due; pass(3000), for example,
     * moves the shown play position on by three seconds.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 首页 → 听书: the audio store with its channels loaded. */
    private static ActivityAudioBookStore openAudioStore(ActivityMainTab main) {
        // The cast relies on the main tabs opening on the store page.
        YtActivityBookStore store = (YtActivityBookStore) main.getCurrentActivity();
        store.findViewById(R.id.tvAudio).performClick();
        ActivityAudioBookStore audioStore = next(store, ActivityAudioBookStore.class);
        // Waiting for the book title rather than any row makes sure the channel reply has been
        // shown.
        waitUntil(() -> texts(audioStore.findViewById(R.id.listView)).contains(BOOK));
        return audioStore;
    }

    /** The first book of the first channel, opened, with its details from the server. */
    private static ActivityAudioBookDetail openDetail(ActivityAudioBookStore audioStore) {
        // Each row of the channel list holds a GridView of that channel's books; item 0 of row 0
        // is BOOK.
        ListView list = audioStore.findViewById(R.id.listView);
        ((GridView) list.getChildAt(0).findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        ActivityAudioBookDetail detail = next(audioStore, ActivityAudioBookDetail.class);
        // pbLoading going away marks the detail reply as handled; pass(100) then runs messages
        // posted behind it before the screen is read.
        waitUntil(() -> detail.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        pass(100);
        return detail;
    }

    private static ActivityAudioBookDetail openDetail() {
        return openDetail(openAudioStore(openMain()));
    }

    private static ActivityBookPlayer play(ActivityAudioBookDetail detail) {
        // The start button first requests the chapter address and playback starts only after the
        // reply, hence the second wait on the PLAYING state.
        detail.findViewById(R.id.btnStartRead).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityBookPlayer player = next(detail, ActivityBookPlayer.class);
        waitUntil(() -> AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING);
        pass(100);
        return player;
    }

    /** The player's shown position, in seconds. */
    private static int position(ActivityBookPlayer player) {
        // Parses the shown "mm:ss"; "01:25" gives 1 * 60 + 25 = 85 seconds.
        String[] t = shown(player, R.id.tvPlayProgress).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void audioBooksAreFoundInTheAudioStore() {
        ActivityAudioBookStore audioStore = openAudioStore(openMain());
        List<String> shown = texts(audioStore.findViewById(R.id.listView));
        // The store list yields channel titles and book names together, so both kinds are checked
        // in one list.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("热门有声", BOOK, "完结精品", "长安小吏（有声版）")));
        // The first page of recommendations is requested as page 0.
        assertEquals("0", server.getRequests("/BestNovel/audio/getHomeRecommendAudioNovels.php").get(0).params.get("page"));
        ActivityAudioBookDetail detail = openDetail(audioStore);
        assertEquals(BOOK, shown(detail, R.id.tvBookName));
        assertEquals("801", server.getRequests("/BestNovel/audio/getAudioBookDetailById.php").get(0).params.get("bookId"));
    }

    @Test
    public void theDetailShowsTheBookAndPutsItOnTheShelf() {
        ActivityAudioBookDetail detail = openDetail();
        assertEquals("主播: 远山", shown(detail, R.id.tvAnchor));
        assertEquals("连载　2章", shown(detail, R.id.tvState));
        assertEquals("9.0分", shown(detail, R.id.tvScore));
        String all = text(detail);
        assertTrue(all, all.contains("主播的声音太好听了，每天睡前都要听一集。"));
        assertTrue(all.contains("长安小吏（有声版）"));
        // A book not played yet shows no play record.
        assertEquals(View.GONE, detail.findViewById(R.id.playRecord).getVisibility());

        detail.findViewById(R.id.btnAddToShelf).performClick();
        assertEquals("取消收藏", shown(detail, R.id.btnAddToShelf));
        // The shelf keeps an audio book under the negative of its id, so book 801 is stored as
        // -801 with isAudioBook 1, and removing it clears the same key.
        ModelBook stored = BookDao.getInstance().getBook(-801);
        assertNotNull(stored);
        assertEquals(1, stored.getIsAudioBook());
        assertEquals(BOOK, stored.getBookName());
        detail.findViewById(R.id.btnAddToShelf).performClick();
        assertEquals("收 藏", shown(detail, R.id.btnAddToShelf));
        assertNull(BookDao.getInstance().getBook(-801));

        // the text version of the book opens
        detail.findViewById(R.id.btnTxtBook).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The text edition is book 1001, fetched before its detail screen is started.
        assertEquals("1001", server.getRequests("/BestNovel/vv/getNovelByIdV2.php").get(0).params.get("bookId"));
        assertEquals(YtActivityBookDetail.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookWithoutTextVersionSaysSo() {
        ActivityAudioBookStore audioStore = openAudioStore(openMain());
        // Set before the click, so the second channel's book opens with txtBookId 0, end 1 and
        // vipFree 1. The checks below tie these values to the VIP flag, the 完结 state and the "no
        // original" toast.
        server.setReply("/BestNovel/audio/getAudioBookDetailById.php", "{\"status\":\"SUCCESS\",\"encoding\":\"none\","
                + "\"value\":{\"id\":802,\"name\":\"长安小吏（有声版）\",\"author\":\"北窗\",\"anchor\":\"清风\","
                + "\"avScore\":4.2,\"chapterCount\":2,\"end\":1,\"txtBookId\":0,\"vipFree\":1,"
                + "\"overView\":\"一个小吏在长安城里的起落沉浮。\",\"updateTime\":1765000000000}}");
        // Row 1 is the second channel; its first book gets the reply set above.
        ListView list = audioStore.findViewById(R.id.listView);
        ((GridView) list.getChildAt(1).findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        ActivityAudioBookDetail detail = next(audioStore, ActivityAudioBookDetail.class);
        waitUntil(() -> detail.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivVipNovelFlag).getVisibility());
        assertEquals("完结　2章", shown(detail, R.id.tvState));
        detail.findViewById(R.id.btnTxtBook).performClick();
        assertEquals("本书暂无原著", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBookPlaysChapterByChapter() {
        ActivityAudioBookDetail detail = openDetail();
        ActivityBookPlayer player = play(detail);
        assertEquals("正在播放:第一集 出海", shown(player, R.id.tvPlayingNow));
        // The player asks for the address of 9001, the first chapter, before playing.
        assertEquals("9001", server.getRequests("/BestNovel/audio/getAudioUrl.php").get(0).params.get("chapterId"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
        int at = position(player);
        // Three simulated seconds move the shown position by exactly three.
        pass(3000);
        assertEquals(at + 3, position(player));
        assertEquals("10:00", shown(player, R.id.tvDurationTime));

        // pause keeps the place in the play history
        player.findViewById(R.id.btnPause).performClick();
        assertEquals(AudioPlayerManager.PlayState.PAUSED, AudioPlayerManager.getInstance().getState());
        ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(801);
        assertEquals(9001, history.getLastPlayChapterId());
        // The history keeps milliseconds while the screen shows seconds; 3400 ms / 1000 = 3
        // matches "00:03".
        assertEquals(position(player), history.getLastPlayPos() / 1000);
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(AudioPlayerManager.PlayState.PLAYING, AudioPlayerManager.getInstance().getState());

        // the next chapter
        player.findViewById(R.id.btnPlayNext).performClick();
        // Moving to the next chapter needs a new address request, so the wait covers both the
        // chapter id and the PLAYING state.
        waitUntil(() -> AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING
                && AudioPlayerManager.getInstance().getChapter().getId() == 9002);
        // Entry 1 is the second recorded address request, the one for the next chapter.
        assertEquals("9002", server.getRequests("/BestNovel/audio/getAudioUrl.php").get(1).params.get("chapterId"));
        assertEquals("正在播放:第二集 风暴", shown(player, R.id.tvPlayingNow));
    }

    @Test
    public void playingResumesSeeksStopsAtTheEndsAndHonoursTheTimer() {
        ActivityAudioBookDetail detail = openDetail();
        ActivityBookPlayer player = play(detail);
        // On the first chapter, "previous" only shows a toast and keeps playing.
        player.findViewById(R.id.btnPlayPre).performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        // Twenty seconds in, a 15-second step back stays above zero: at about 20, forward gives
        // 35, back gives 20 again.
        pass(20000);
        int at = position(player);
        player.findViewById(R.id.ivPlayNext15).performClick();
        assertEquals(at + 15, position(player), 1.0); // the shown second lags the player by less than one
        pass(100);
        player.findViewById(R.id.ivPlayPre15).performClick();
        assertEquals(at, position(player), 1.0);

        // a chapter played to its end goes on to the next
        pass(600000);
        // pass(600000) runs past the ten-minute end; the player moves on to 9002 by itself, and
        // with the book's two chapters, "next" there only shows a toast.
        waitUntil(() -> AudioPlayerManager.getInstance().getChapter().getId() == 9002
                && AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING);
        player.findViewById(R.id.btnPlayNext).performClick();
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());

        // the sleep timer "after this chapter" stops at its end
        player.findViewById(R.id.ivTimerClose).performClick();
        ActivityTimerClose timer = next(player, ActivityTimerClose.class);
        ListView choices = timer.findViewById(R.id.listView);
        // The choice is found by its text rather than a fixed row.
        int after = texts(choices).indexOf("播完当前章");
        assertTrue(texts(choices).toString(), after >= 0);
        choices.performItemClick(null, after, 0);
        // With "after this chapter" chosen, playing out 9002 leaves the player IDLE and the
        // history on 9002.
        pass(600000);
        assertEquals(AudioPlayerManager.PlayState.IDLE, AudioPlayerManager.getInstance().getState());
        assertEquals(9002, PlayHistoryDao.getInstance().getHistory(801).getLastPlayChapterId());

        // playing the book again goes on where it was left
        player.finish();
        // Counted before the restart, so the equal count afterwards shows the resume sent no new
        // address request.
        int asked = server.getRequests("/BestNovel/audio/getAudioUrl.php").size();
        detail.findViewById(R.id.btnStartRead).performClick();
        waitUntil(() -> AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING);
        assertEquals(9002, AudioPlayerManager.getInstance().getChapter().getId());
        assertEquals(asked, server.getRequests("/BestNovel/audio/getAudioUrl.php").size()); // its address is kept
    }

    @Test
    public void aChapterThatMustBeBoughtDoesNotPlay() {
        // Set before opening, so every address request fails with the price message; the first
        // request carries autoBay "0" and the player settles in PAUSED, not PLAYING.
        server.setFailed("/BestNovel/audio/getAudioUrl.php", "本章需要20阅币才能收听");
        ActivityAudioBookDetail detail = openDetail();
        detail.findViewById(R.id.btnStartRead).performClick();
        waitUntil(() -> AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PAUSED);
        assertEquals("本章需要20阅币才能收听", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.getRequests("/BestNovel/audio/getAudioUrl.php").get(0).params.get("autoBay"));
    }

    @Test
    public void listenersCommentOnTheChapter() {
        ActivityBookPlayer player = play(openDetail());
        player.findViewById(R.id.tvComment).performClick();
        ActivityAudioChapterComments comments = next(player, ActivityAudioChapterComments.class);
        waitUntil(() -> text(comments).contains("主播的声音太好听了，每天睡前都要听一集。"));

        // an empty comment is refused; a guest is asked to log in
        comments.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty comment is refused locally with a toast, before any request is sent.
        dialog.findViewById(R.id.btnComment).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etComment)).setText("海上的风声做得真好。");
        // A guest is sent to the password login screen, and no comment request is recorded.
        dialog.findViewById(R.id.btnComment).performClick();
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.getRequests("/BestNovel/audio/addAudioBookComment.php").size());

        // After login the same dialog, still holding the text, sends the comment.
        login();
        dialog.findViewById(R.id.btnComment).performClick();
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The comment goes as a JSON body: bookId as the string "801", chapterId as the number
        // 9001.
        String body = server.getRequests("/BestNovel/audio/addAudioBookComment.php").get(0).body;
        assertTrue(body, body.contains("\"bookId\":\"801\"") && body.contains("\"chapterId\":9001")
                && body.contains("\"comment\":\"海上的风声做得真好。\""));
        waitUntil(() -> text(comments).contains("海上的风声做得真好。"));
        // The screen holds more than one ListView; the loop keeps the last one showing the new
        // comment.
        ListView bookList = null;
        for (ListView l : listViews(comments.getWindow().getDecorView())) {
            if (texts(l).contains("海上的风声做得真好。")) bookList = l;
        }

        // the user's own comment can be deleted
        bookList.performItemClick(null, 0, 0);
        // Tapping the comment opens a dialog with a delete entry, and buttonTwo of the next dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelComment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick(); // 确定
        waitUntil(() -> server.getRequests("/BestNovel/audio/deleteAudioComment.php").size() == 1);
        // The delete request names the comment by its id, sent as commentId 502.
        assertEquals("502", server.getRequests("/BestNovel/audio/deleteAudioComment.php").get(0).params.get("commentId"));
        waitUntil(() -> !text(comments).contains("海上的风声做得真好。"));
    }

    @Test
    public void aCommentWithoutRepliesIsAnswered() {
        login();
        ActivityAudioBookDetail detail = openDetail();
        detail.findViewById(R.id.tvGotoAllComment).performClick();
        ActivityAudioBookComments comments = next(detail, ActivityAudioBookComments.class);
        waitForText(comments, "主播的声音太好听了");
        // An empty reply list is set before the tap, so the reply screen must still show the
        // comment itself.
        server.setReply("/BestNovel/audio/getAudioBookCommentReplyList.php", "{\"status\":\"SUCCESS\",\"value\":[],\"encoding\":\"decodeKey\"}");
        tapRow(decor(comments), "主播的声音太好听了");
        ActivityAudioCommentReply reply = next(comments, ActivityAudioCommentReply.class);
        waitUntil(() -> reply.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // no replies yet: the comment still shows above the reply box
        assertTrue(text(reply), text(reply).contains("主播的声音太好听了，每天睡前都要听一集。"));
        ((EditText) reply.findViewById(R.id.etContent)).setText("风暴那集我听了三遍。");
        reply.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForText(reply, "风暴那集我听了三遍。");
        java.util.Map<String, String> sent = server.getRequests("/BestNovel/audio/addAudioBookCommentReply.php").get(0).params;
        // The reply is tied to comment 501, the one tapped on the comments screen.
        assertEquals("501", sent.get("commentId"));
        assertEquals("风暴那集我听了三遍。", sent.get("content"));
    }

    @Test
    public void chaptersAreDownloadedAndListedInTheDownloadManager() throws Exception {
        ActivityMainTab main = openMain();
        ActivityAudioBookDetail detail = openDetail(openAudioStore(main));
        detail.findViewById(R.id.btnDownload).performClick();
        ActivityChapterSelectDownload select = next(detail, ActivityChapterSelectDownload.class);
        waitUntil(() -> texts(select.findViewById(R.id.listView)).contains("第二集 风暴"));
        // Selecting all counts the chapters into the button text: two chapters give 下载(2).
        select.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("下载(2)", shown(select, R.id.btnDownload));
        select.findViewById(R.id.btnDownload).performClick();
        // Each chapter needs an address request and then a file fetch; the wait ends once both
        // files are finished.
        waitUntil(() -> DownloadManager.getInstance().getBookFinishFileCount(801) == 2);
        assertEquals(2, server.getRequests("/BestNovel/audio/getAudioUrl.php").size());
        // Both chapters are served from the same audio9001.mp3 path, so it is fetched twice and
        // every stored file must equal its bytes.
        assertEquals(2, server.getRequests("/files/audio9001.mp3").size());
        for (ModelDownloadFile file : DownloadManager.getInstance().getBookFinishFiles(801)) {
            // Files are kept at DownloadAudio/<bookId>/<chapterId>.mp3 under the external files
            // directory.
            File stored = new File(MyApp.mInstance.getExternalFilesDir(null), "DownloadAudio/801/" + file.getChapterId() + ".mp3");
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/audio9001.mp3")), Files.readAllBytes(stored.toPath()));
        }
        waitUntil(() -> texts(select.findViewById(R.id.listView)).contains("已下载"));

        // 书架 → 下载管理 → 有声
        main.getTabHost().setCurrentTab(3);
        // idle lets the tab switch finish, so the current activity is the shelf.
        idle();
        YtActivityBookShelf shelf = (YtActivityBookShelf) main.getCurrentActivity();
        shelf.findViewById(R.id.btnDownloadManage).performClick();
        // The download-manager dialog offers a choice of kind; tvAudio opens the audio downloads.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAudio).performClick();
        ActivityAudioDownloadManager manager = next(shelf, ActivityAudioDownloadManager.class);
        ListView books = manager.findViewById(R.id.listViewDownloaded);
        waitUntil(() -> texts(books).contains(BOOK));
        // a book opens its chapters, which can be deleted
        books.performItemClick(null, 0, 0);
        // The first tap expands the book into its chapters in the same list; the second tap
        // selects row 0, the first chapter, for deletion.
        waitUntil(() -> texts(books).contains("第一集 出海"));
        books.performItemClick(null, 0, 0);
        manager.findViewById(R.id.btnOpRight).performClick(); // 删除
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick(); // 确定
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // One finished file is left, and the file of 9001 is gone from storage.
        assertEquals(1, DownloadManager.getInstance().getBookFinishFileCount(801));
        assertFalse(new File(MyApp.mInstance.getExternalFilesDir(null), "DownloadAudio/801/9001.mp3").exists());
    }

    /** Player → 目录: the chapter list with its rows laid out. */
    private static ActivityAudioChapterList openChapterList(ActivityBookPlayer player) {
        player.findViewById(R.id.tvPlayerList).performClick();
        ActivityAudioChapterList chapters = next(player, ActivityAudioChapterList.class);
        // At least two laid-out rows are needed, because buyDialog clicks child 1.
        waitUntil(() -> ((ListView) chapters.findViewById(R.id.listView)).getChildCount() >= 2);
        return chapters;
    }

    /** The download button of the second chapter, answered with a price: the buy dialog. */
    private static Dialog buyDialog(ActivityAudioChapterList chapters) {
        // A price message from the address request leads to the buy dialog, which is recognised by
        // its tvAutoBuy view.
        server.setFailed("/BestNovel/audio/getAudioUrl.php", "本章需要20阅币才能收听");
        ListView list = chapters.findViewById(R.id.listView);
        list.getChildAt(1).findViewById(R.id.ivDownload).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvAutoBuy) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidChaptersAskForCoinsBeforeDownloading() {
        ActivityAudioChapterList chapters = openChapterList(play(openDetail()));
        ListView list = chapters.findViewById(R.id.listView);
        // not enough coins: buy or earn some
        server.setFailed("/BestNovel/audio/getAudioUrl.php", "阅币余额不足,请充值");
        list.getChildAt(1).findViewById(R.id.ivDownload).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null
                && "阅币余额不足,请充值".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString()));
        // a price: buy this one (the server is asked again, with the buy flag)
        Dialog buy = buyDialog(chapters);
        // The server's price text is shown with 下载 in place of 收听, between newlines.
        assertEquals("\n本章需要20阅币才能下载\n", ((TextView) buy.findViewById(R.id.tvMessage)).getText().toString());
        int asked = server.getRequests("/BestNovel/audio/getAudioUrl.php").size();
        // The request that produced the dialog did not ask to buy (autoBay "0").
        assertEquals("0", server.getRequests("/BestNovel/audio/getAudioUrl.php").get(asked - 1).params.get("autoBay"));
        buy.findViewById(R.id.btnBuyChapter).performClick();
        waitUntil(() -> server.getRequests("/BestNovel/audio/getAudioUrl.php").size() == asked + 1);
        // Buying repeats the request for the same chapter with autoBay "1".
        assertEquals("1", server.getRequests("/BestNovel/audio/getAudioUrl.php").get(asked).params.get("autoBay"));
        // the stand-in refuses again: nothing is bought, nothing downloads
        waitUntil(() -> ShadowDialog.getLatestDialog() != buy && ShadowDialog.getLatestDialog().findViewById(R.id.tvAutoBuy) != null);
        assertEquals(0, DownloadManager.getInstance().getDownloadFiles().size());
    }

    @Test
    public void purchasedAudioAndAutoBuyAreListed() {
        ActivityMainTab main = openMain();
        ActivityAudioBookDetail detail = openDetail(openAudioStore(main));
        // 自动购买 chosen in the buy dialog of a paid chapter
        Dialog buy = buyDialog(openChapterList(play(detail)));
        // Choosing auto-buy records it locally for book 801.
        buy.findViewById(R.id.tvAutoBuy).performClick();
        assertTrue(BusinessUtil.isAutoBuyAudio(801));

        // Tab 4 holds the "mine" page.
        main.getTabHost().setCurrentTab(4);
        idle();
        ActivityMine mine = (ActivityMine) main.getCurrentActivity();
        // a guest is asked to log in
        mine.findViewById(R.id.tvPurchasedBooks).performClick();
        assertEquals(ActivityLoginByPassword.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        login();
        mine.findViewById(R.id.tvPurchasedBooks).performClick();
        ActivityPurchasedBooks purchased = next(mine, ActivityPurchasedBooks.class);
        purchased.findViewById(R.id.tvAudioBook).performClick();
        waitUntil(() -> text(purchased).contains("长安小吏（有声版）"));
        // The openId sent comes from the login() account.
        assertEquals("open10001", server.getRequests("/BestNovel/audio/getPurchasedAudioBooks.php").get(0).params.get("openId"));
        // listShowing picks out the list by its content, since the screen holds several lists.
        ListView audio = listShowing(purchased, "长安小吏（有声版）");
        audio.performItemClick(null, 0, 0);
        ActivityPurchasedAudioChapters bought = next(purchased, ActivityPurchasedAudioChapters.class);
        waitUntil(() -> text(bought).contains("第二集 风暴"));
        // Opening the bought book asks for its chapters with bookId 802.
        assertEquals("802", server.getRequests("/BestNovel/audio/getPurchasedAudioChapters.php").get(0).params.get("bookId"));

        // the book set to auto-buy is listed, and the setting can be cancelled
        purchased.findViewById(R.id.llAutoBuy).performClick();
        ActivityAutoBuyBooks autoBuy = next(purchased, ActivityAutoBuyBooks.class);
        autoBuy.findViewById(R.id.tvAudioBook).performClick();
        waitUntil(() -> listShowing(autoBuy, BOOK) != null);
        listShowing(autoBuy, BOOK).performItemClick(null, 0, 0);
        // Confirming cancels auto-buy for 801 and removes the book from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick(); // 确定取消
        assertFalse(BusinessUtil.isAutoBuyAudio(801));
        assertFalse(text(autoBuy).contains(BOOK));
    }

    /** The list of a screen that shows the given text. */
    private static ListView listShowing(Activity activity, String shown) {
        for (ListView l : listViews(activity.getWindow().getDecorView())) {
            if (texts(l).contains(shown)) return l;
        }
        return null;
    }

    /**
     * Collects every ListView under root depth-first, the root included; a ListView is also a
     * ViewGroup, so its rows are searched too.
     */
    private static List<ListView> listViews(View root) {
        List<ListView> out = new java.util.ArrayList<>();
        if (root instanceof ListView) out.add((ListView) root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(listViews(g.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void audioBooksOnTheShelfPlayAndAreBackedUp() throws Exception {
        ActivityMainTab main = openMain();
        ActivityAudioBookDetail detail = openDetail(openAudioStore(main));
        detail.findViewById(R.id.btnAddToShelf).performClick();
        ActivityBookPlayer player = play(detail);
        // Five seconds of play give a saved position to resume from, and pause stores it in the
        // history.
        pass(5000);
        player.findViewById(R.id.btnPause).performClick();
        player.finish();
        detail.finish();

        main.getTabHost().setCurrentTab(3);
        idle();
        YtActivityBookShelf shelf = (YtActivityBookShelf) main.getCurrentActivity();
        GridView grid = shelf.findViewById(R.id.gridView);
        // The grid position is found by book name in the adapter; -1 means the book is not on the
        // shelf.
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ModelBook && BOOK.equals(((ModelBook) item).getBookName())) position = i;
        }
        assertTrue(position >= 0);
        // a tap opens the player on it, which goes on from where it was left
        int left = PlayHistoryDao.getInstance().getHistory(801).getLastPlayPos();
        grid.performItemClick(null, position, 0);
        waitUntil(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        player = next(shelf, ActivityBookPlayer.class);
        // Opening from the shelf restores the book in PAUSED state at its saved place.
        assertEquals(AudioPlayerManager.PlayState.PAUSED, AudioPlayerManager.getInstance().getState());
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(AudioPlayerManager.PlayState.PLAYING, AudioPlayerManager.getInstance().getState());
        assertEquals("正在播放:第一集 出海", shown(player, R.id.tvPlayingNow));
        pass(1000);
        assertTrue(position(player) > left / 1000);
        // a long press offers its detail
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvViewHomePage).performClick();
        assertEquals(ActivityAudioBookDetail.class.getName(),
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        // Pausing again records the current place in the play history, and the backup below is
        // compared with that stored position.
        AudioPlayerManager.getInstance().pause();

        // the backup holds it, with where it was left
        login();
        shelf.findViewById(R.id.btnBackUpBookShelf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> server.getRequests("/BestNovel/vv/backUpBookShelf.php").size() == 1);
        // The data parameter arrives URL-encoded and is decoded as UTF-8 before matching.
        String data = URLDecoder.decode(server.getRequests("/BestNovel/vv/backUpBookShelf.php").get(0).params.get("data"), "utf-8");
        ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(801);
        // In the backup the audio book appears under its own id 801, not -801, with is_audio_book
        // "1", its last chapter and the start_pos taken from the play history.
        assertTrue(data, data.contains("{\"book_id\":801,\"is_audio_book\":\"1\",\"last_read_chapter\":\"9001\",\"start_pos\":\""
                + history.getLastPlayPos() + "\""));
    }
}
