/*
 * Robolectric tests that drive the novel-writing flow through real activities: the writing home, a
 * novel's chapter list, the chapter editor, and the screens opened from them. These include the
 * draft box, recycle bin, preview reader, sort screen, export and focus-mode overlay. Each test
 * builds its own novel, through the UI or straight through the DAOs, then checks views, toasts,
 * dialog text, preferences, stored rows and requests seen by the stub server. The fields home and
 * novel are filled by openNewNovel or by a test itself, and later steps read them. Examples are
 * chaptersOf(novel), the common-words preference key and home's recycle button. Small helpers
 * chain on one another: openEditor builds on openNewNovel, and content and moreOp act on the
 * editor it returns.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.manager.BlackHouseService;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilCommonWords;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The base class supplies app, server and the screen helpers used throughout, such as
 * writeChapter, clickOp, latestDialog and waitUntil.
 */
public class ChapterEditTest extends WriteTestBase {

    /**
     * Home screen of the current test, kept so a test can return to its recycle button after
     * working in the chapter list or editor.
     */
    private ActivityWriteNovelMainNew home;
    /**
     * Novel created by the current test; chaptersOf, the DAO lookups and the common-words
     * preference key all use its local id.
     */
    private ModelNovel novel;

    /** App start → 写小说 → new novel → its chapter list. */
    private ActivityChapterList openNewNovel() {
        // Both fields are set before the list opens, so every test that starts here can still
        // reach home and the novel's id.
        home = openWriteHome();
        novel = createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        return openNovel(home, "雪落长安");
    }

    @Test
    public void writtenChaptersShowTheirWordCounts() {
        ActivityChapterList cl = openNewNovel();
        ActivityEditChapterDetail ed = writeChapter(cl, "第1章 初雪", "　　那年冬天，长安下了第一场雪。");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // title 5 + content 14 characters (indent not counted)
        assertEquals("本章已写19 字", textOf(ed, R.id.tvWordCount));
        // Back leaves the editor and resume refreshes the list, which then totals the single
        // chapter's 19 characters.
        pressBack(ed);
        resume(cl);
        assertEquals("本书现在已有 19 字,继续加油!", textOf(cl, R.id.tvTotalWordCount));
        // Each row joins title, word count and backup state with '|'.
        assertTrue(text(cl).contains("第1章 初雪|19 字|未进行云端备份"));

        // a notice (type 1) is confirmed first and is not counted in the book's total
        clickOp(cl, "添加章节");
        // The chapter-type dialog picks the notice type before it is confirmed.
        latestDialog().findViewById(R.id.flNoticeChapter).performClick();
        clickDialogButton("确定");
        ed = next(cl, ActivityEditChapterDetail.class);
        assertEquals("注意: 本章类型为公告，本章字数不计入书的总字数", textOf(ed, R.id.tvChapterType));
        ((EditText) ed.findViewById(R.id.etName)).setText("请假条");
        ((EditText) ed.findViewById(R.id.etContent)).setText("今天停更一天。");
        pressBack(ed);
        resume(cl);
        // The total stays at 19 because the 10-character notice is left out of it.
        assertEquals("本书现在已有 19 字,继续加油!", textOf(cl, R.id.tvTotalWordCount));
        List<ModelNovelChapter> chapters = chaptersOf(novel);
        assertEquals(2, chapters.size());
        // The notice was written second but comes first in chaptersOf's order.
        assertEquals("请假条", chapters.get(0).getTitle());
        assertEquals(1, chapters.get(0).getType());
        // 请假条 has 3 characters and 今天停更一天。 has 7, giving 10; the notice type keeps it out of the
        // book total, not out of its own count.
        assertEquals(10, chapters.get(0).getWordCount());
        // a new row takes orderId = its row id
        assertEquals(chapters.get(1).getLocalId(), chapters.get(1).getOrderId());
    }

    @Test
    public void chapterWithEmptyTitleAndContentIsNotSaved() {
        ActivityChapterList cl = openNewNovel();
        // A title of one half-width space counts as empty, so the title is treated as blank before
        // the both-empty check.
        ActivityEditChapterDetail ed = writeChapter(cl, " ", "");
        assertEquals("章节标题和章节内容不能同时为空", ShadowToast.getTextOfLatestToast());
        ed.finish();
        // The refused chapter never reached the DAO.
        assertTrue(chaptersOf(novel).isEmpty());
    }

    /** The editor of a new chapter of a new novel. */
    private ActivityEditChapterDetail openEditor(String title, String content) {
        // Like openNewNovel, this leaves home and novel set for the test.
        ActivityChapterList cl = openNewNovel();
        return writeChapter(cl, title, content);
    }

    private static EditText content(ActivityEditChapterDetail ed) {
        return ed.findViewById(R.id.etContent);
    }

    /** 更多 → one of its items. */
    private static void moreOp(ActivityEditChapterDetail ed, int item) {
        ed.findViewById(R.id.btnMore).performClick();
        // Idling the main looper lets the 更多 dialog show before latestDialog reads it; the second
        // idle lets the item's action finish before the caller asserts.
        idle();
        latestDialog().findViewById(item).performClick();
        idle();
    }

    @Test
    public void editorToolsInsertSymbolsUndoFormatAndSearch() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　风起。");
        EditText et = content(ed);
        et.requestFocus();
        // With the caret at the end, the symbol is appended; its character is read back from
        // tvDot1 rather than fixed here.
        et.setSelection(et.length());
        TextView dot = ed.findViewById(R.id.tvDot1);
        dot.performClick();
        assertEquals("　　风起。" + dot.getText(), et.getText().toString());
        // undo steps back to the text before the symbol, redo forward again
        moreOp(ed, R.id.tvUnDo);
        assertEquals("　　风起。", et.getText().toString());
        moreOp(ed, R.id.tvReDo);
        assertEquals("　　风起。" + dot.getText(), et.getText().toString());
        moreOp(ed, R.id.tvReDo);
        // A second redo has nothing left to restore and only toasts.
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());

        // auto-format indents every paragraph and warns about paragraphs over 160 characters
        StringBuilder longPara = new StringBuilder();
        // 161 characters is one over the 160 limit, so the warning dialog appears.
        for (int i = 0; i < 161; i++) longPara.append('云');
        // Input has an unindented paragraph, an empty line, and a long paragraph wrapped in
        // half-width spaces.
        et.setText("山高水长\n\n  " + longPara + "  ");
        moreOp(ed, R.id.tvAutoFormat);
        // After formatting, the empty line is dropped, the half-width spaces are trimmed, and each
        // paragraph starts with two full-width spaces.
        assertEquals("　　山高水长\n　　" + longPara, et.getText().toString());
        assertTrue(dialogText().contains("你的部分段落超过160字"));
        assertEquals("排版完成", ShadowToast.getTextOfLatestToast());

        // search selects the next match of the keyword
        et.setText("　　甲乙丙，甲乙丙。");
        moreOp(ed, R.id.tvSearch);
        ((EditText) latestDialog().findViewById(R.id.etAddress)).setText("乙丙");
        latestDialog().findViewById(R.id.btnNext).performClick();
        assertEquals(3, et.getSelectionStart());
        assertEquals(5, et.getSelectionEnd());
        latestDialog().findViewById(R.id.btnNext).performClick();
        // The second 乙丙 starts at 7, after 丙 at 4, the comma at 5 and 甲 at 6.
        assertEquals(7, et.getSelectionStart());
        latestDialog().findViewById(R.id.btnNext).performClick();
        // A third search finds no further match and toasts instead of wrapping.
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensitiveWordCheckSelectsTheFirstHit() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　他们在巷子里赌博。");
        // The word list reaches preferences asynchronously, so the check runs only once 赌博 is
        // stored.
        waitUntil(() -> PreferencesUtil.getInstance(app).getString("sexWords").contains("赌博"));
        ed.findViewById(R.id.tvDot12).performClick();
        // Indices 0 and 1 are the indent and 他们在巷子里 fills 2 to 7, so 赌博 is selected from 8 to 10.
        assertEquals(8, content(ed).getSelectionStart());
        assertEquals(10, content(ed).getSelectionEnd());
        content(ed).setText("　　他们在巷子里下棋。");
        ed.findViewById(R.id.tvDot12).performClick();
        // Once the hit is replaced, the same button reports a clean result in a dialog.
        assertTrue(dialogText().contains("没有检测到敏感字"));
    }

    @Test
    public void commonWordsAreAddedAndInserted() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　");
        ed.findViewById(R.id.tvDot0).performClick();
        GridView grid = latestDialog().findViewById(R.id.gridView);
        // Before any word exists, the grid holds two entries, one of them 添加/编辑.
        assertEquals(2, grid.getAdapter().getCount());
        clickRow(grid, "添加/编辑");
        ActivityEditCommonWords words = next(ed, ActivityEditCommonWords.class);
        words.findViewById(R.id.btnRight).performClick();
        ((EditText) latestDialog().findViewById(R.id.etTitle)).setText("少年");
        // buttonTwo confirms each new word; 少年 is added before 江湖.
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        words.findViewById(R.id.btnRight).performClick();
        ((EditText) latestDialog().findViewById(R.id.etTitle)).setText("江湖");
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        // dragging 江湖 to the top saves the new order
        ((DragSortListView) words.findViewById(R.id.listView)).moveItem(1, 0);
        // Words are joined by #@# and stored per novel under novelId_ followed by its local id.
        assertEquals("江湖#@#少年", PreferencesUtilCommonWords.getInstance(app)
                .getString("novelId_" + novel.getLocalId()));
        pressBack(words);

        EditText et = content(ed);
        et.requestFocus();
        // The caret sits after the two full-width indent characters, so the chosen word is
        // inserted after them.
        et.setSelection(2);
        ed.findViewById(R.id.tvDot0).performClick();
        clickRow(latestDialog().findViewById(R.id.gridView), "少年");
        assertEquals("　　少年", et.getText().toString());
    }

    @Test
    public void fontSizeSettingIsKept() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　风起。");
        ed.findViewById(R.id.btnSetting).performClick();
        latestDialog().findViewById(R.id.tvFont).performClick();
        ListView sizes = latestDialog().findViewById(R.id.listView);
        clickRow(sizes, "22");
        // clickRow picks 22 from the size list and buttonTwo confirms it.
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        assertEquals(22, PreferencesUtil.getInstance(app).getInt("writeFontSize", 14));
        // The preference is in sp, while the view reports pixels: 22 multiplied by scaledDensity.
        assertEquals(22f * app.getResources().getDisplayMetrics().scaledDensity, content(ed).getTextSize(), 0.01f);
    }

    @Test
    public void authorsNoteIsSavedWithTheChapter() {
        ActivityEditChapterDetail ed = openEditor("第1章 初雪", "　　那年冬天。");
        ed.findViewById(R.id.btnAuthorSay).performClick();
        ActivityEditAuthorSay say = next(ed, ActivityEditAuthorSay.class);
        ((EditText) say.findViewById(R.id.etContent)).setText("　　感谢大家的支持！");
        // Leaving the note screen with back saves the note onto the chapter.
        pressBack(say);
        // loadChapterAllInfoByLocalId returns the whole row, so the note and the content are
        // checked from one load.
        ModelNovelChapter saved = LocalNovelChapterDao.getInstance()
                .loadChapterAllInfoByLocalId(chaptersOf(novel).get(0).getLocalId());
        assertEquals("　　感谢大家的支持！", saved.getAuthorSay());
        assertEquals("　　那年冬天。", saved.getContent());
    }

    @Test
    public void focusModeLocksTheEditorUntilTheWordTarget() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　风起。");
        // without the overlay permission the user is sent to the system setting
        moreOp(ed, R.id.tvBlackHouse);
        assertTrue(dialogText().contains("需要获取悬浮框权限才能使用小黑屋功能"));
        clickDialogButton("去设置");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextIntent(ed).getAction());
        // The shadow now reports the overlay permission as granted, so the second attempt passes
        // the check.
        ShadowSettings.setCanDrawOverlays(true);

        moreOp(ed, R.id.tvBlackHouse);
        Dialog setup = latestDialog();
        ((EditText) setup.findViewById(R.id.etTime)).setText("300");
        ((EditText) setup.findViewById(R.id.etWord)).setText("10");
        setup.findViewById(R.id.buttonTwo).performClick();
        // 300 is outside the accepted range of more than 0 and less than 200 minutes, so the
        // dialog stays open.
        assertEquals("时间必须大于0同时小于200分钟,请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.etTime)).setText("30");
        setup.findViewById(R.id.buttonTwo).performClick();
        // The dialog states both limits; the exit below shows that meeting the word target alone
        // is enough to leave.
        assertTrue(dialogText().contains("在没满30分钟或没完成10字前将无法退出小黑屋"));

        // the system binds BlackHouseService, which shows its overlay
        BlackHouseService service = Robolectric.setupService(BlackHouseService.class);
        // Robolectric hands this binder to any bindService call for BlackHouseService, so the
        // overlay dialog is built by the service's own code.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlackHouseService.class), service.onBind(null));
        clickDialogButton("确定");
        Dialog house = latestDialog();
        EditText houseContent = house.findViewById(R.id.etContent);
        // The overlay opens with the editor's current content.
        assertEquals("　　风起。", houseContent.getText().toString());
        houseContent.setText("　　风起云涌。");
        // 风起云涌。 is 5 characters after the indent, below the target of 10, so exit is refused.
        house.findViewById(R.id.btnExit).performClick();
        assertTrue(dialogText().contains("还没有达到退出条件哦"));
        houseContent.setText("　　风起云涌，雷声滚滚。");
        // 风起云涌，雷声滚滚。 is exactly 10 characters, so exit succeeds although 30 minutes have not
        // passed.
        house.findViewById(R.id.btnExit).performClick();
        assertFalse(house.isShowing());
        assertEquals("已退出小黑屋", ShadowToast.getTextOfLatestToast());
        assertEquals("　　风起云涌，雷声滚滚。", content(ed).getText().toString());
        // The 3 characters of the title 第1章 plus the 10 of the content give 13.
        assertEquals("本章已写13 字", textOf(ed, R.id.tvWordCount));
        // The overlay's text is written back into the editor and also stored in the chapter row.
        assertEquals("　　风起云涌，雷声滚滚。", LocalNovelChapterDao.getInstance()
                .loadChapterContent(chaptersOf(novel).get(0).getLocalId()));
    }

    @Test
    public void previewOpensTheChapterInThePreviewReader() throws Exception {
        ActivityEditChapterDetail ed = openEditor("第1章 初雪", "　　那年冬天。\n　　长安下雪。");
        moreOp(ed, R.id.tvPreview);
        // The preview is prepared off the main thread; the reader is started only once its intent
        // exists.
        waitUntil(() -> nextIntent(ed) != null);
        ActivityNovelPreviewReader reader = next(ed, ActivityNovelPreviewReader.class);
        ModelOnlineChapter chapter = NovelPreviewMananger.getInstance().getChapters().get(0);
        assertEquals("雪落长安", NovelPreviewMananger.getInstance().getBook().getBookName());
        assertEquals("第1章 初雪", chapter.getChapter_name());
        // Each previewed chapter is a GBK text file at the path held in curl.
        String file = new String(Files.readAllBytes(Paths.get(chapter.getCurl())), "GBK");
        assertTrue(file.startsWith("　　第1章 初雪\n\n"));
        // The title is indented and followed by a blank line, and paragraphs are separated by
        // blank lines.
        assertTrue(file.contains("那年冬天。\n\n"));
        waitUntil(() -> text(reader).contains("长安下雪"));
    }

    @Test
    public void previewOfAnEmptyChapterIsRefused() {
        ActivityEditChapterDetail ed = openEditor("第1章", "　　");
        moreOp(ed, R.id.tvPreview);
        // Content holding only the indent counts as not written.
        assertEquals("您还没有写章节内容,不能预览哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholeBookPreviewListsChaptersFromTheFirst() {
        ActivityChapterList cl = openNewNovel();
        clickOp(cl, "预览本书");
        // With no chapters, the whole-book preview is refused in a dialog.
        assertTrue(dialogText().contains("您还一章都没有写,不能预览哦!"));
        pressBack(writeChapter(cl, "第1章", "　　一。"));
        pressBack(writeChapter(cl, "第2章", "　　二。"));
        resume(cl);
        clickOp(cl, "预览本书");
        waitUntil(() -> nextIntent(cl) != null);
        next(cl, ActivityNovelPreviewReader.class);
        List<ModelOnlineChapter> chapters = NovelPreviewMananger.getInstance().getChapters();
        // Preview chapters come in writing order, first chapter first, unlike the list's
        // newest-first rows.
        assertEquals(2, chapters.size());
        assertEquals("第1章", chapters.get(0).getChapter_name());
        assertEquals("第2章", chapters.get(1).getChapter_name());
    }

    @Test
    public void chaptersAreSearchedOpenedAndDeletedIntoTheRecycleBin() {
        home = openWriteHome();
        novel = createNovel(home, "雪落长安", "青竹", "长安城里的旧事");
        // Chapters go straight into the DAO without the editor; no word count is set, which is why
        // the rows show 0 字.
        for (int i = 1; i <= 11; i++) {
            ModelNovelChapter c = new ModelNovelChapter();
            c.setBookId(novel.getLocalId());
            c.setTitle("第" + i + "章");
            c.setContent("　　第" + i + "章的内容。");
            LocalNovelChapterDao.getInstance().updateChapter(c);
        }
        ActivityChapterList cl = openNovel(home, "雪落长安");
        EditText search = cl.findViewById(R.id.etSearchChapter);
        // With 11 chapters the search box is shown.
        assertEquals(android.view.View.VISIBLE, search.getVisibility());
        search.setText("第1");
        ListView list = cl.findViewById(R.id.listView);
        // 第1 matches 第11章, 第10章 and 第1章 as substrings and they are listed newest first; 第2章 to 第9章
        // do not match.
        assertEquals("第11章|0 字|未进行云端备份\n第10章|0 字|未进行云端备份\n第1章|0 字|未进行云端备份\n", rows(list));
        search.setText("第9章");
        // Narrowing the filter to 第9章 leaves a single row to click.
        clickRow(list, "第9章");
        ActivityEditChapterDetail ed = next(cl, ActivityEditChapterDetail.class);
        assertEquals("　　第9章的内容。", content(ed).getText().toString());

        longClickRow(list, "第9章");
        assertTrue(dialogText().contains("你确定删除本章吗?"));
        clickDialogButton("确定");
        // Deletion needs two confirmations, the question and then 确定删除.
        clickDialogButton("确定删除");
        // This DAO-made chapter is deleted with no login step, unlike the editor-written chapter
        // in recycleBinShowsCopiesAndClearsDeletedChapters.
        assertEquals(10, chaptersOf(novel).size());
        List<ModelRecycle> recycled = RecycleDao.getInstance().loadAll();
        assertEquals(1, recycled.size());
        assertEquals("第9章", recycled.get(0).getTitle());
        assertEquals("　　第9章的内容。", recycled.get(0).getContent());
        // with 10 chapters left the search box hides and clears itself
        assertEquals(android.view.View.INVISIBLE, search.getVisibility());
        // Clearing the box lifts the filter, so all 10 remaining rows show.
        assertEquals(10, rows(list).split("\n").length);
    }

    @Test
    public void chaptersAreReorderedByDragging() {
        ActivityChapterList cl = openNewNovel();
        pressBack(writeChapter(cl, "第1章", "　　一。"));
        resume(cl);
        clickOp(cl, "章节排序");
        // With only one chapter, sorting is refused.
        assertTrue(dialogText().contains("两个以上章节才能进行排序操作"));
        // 第3章 is written before 第2章 so the stored order differs from the title order.
        pressBack(writeChapter(cl, "第3章", "　　三。"));
        pressBack(writeChapter(cl, "第2章", "　　二。"));
        resume(cl);
        clickOp(cl, "章节排序");
        // Three notices and then a confirmation come before the sort screen opens.
        clickDialogButton("知道了");
        clickDialogButton("知道了");
        clickDialogButton("知道了");
        clickDialogButton("确定");
        ActivitySortChapter sort = next(cl, ActivitySortChapter.class);
        // the list is newest first: 第2章, 第3章, 第1章; drag 第3章 to the top
        ((DragSortListView) sort.findViewById(R.id.listView)).moveItem(1, 0);
        pressBack(sort);
        // Backing out of the sort screen reports the change through the sortChanged result extra.
        assertTrue(shadowOf(sort).getResultIntent().getBooleanExtra("sortChanged", false));
        // returnResult hands that result to the chapter list, which reloads in the new order.
        returnResult(cl, sort);
        resume(cl);
        List<ModelNovelChapter> chapters = chaptersOf(novel);
        assertEquals("第3章", chapters.get(0).getTitle());
        assertEquals("第2章", chapters.get(1).getTitle());
        assertEquals("第1章", chapters.get(2).getTitle());
        assertTrue(rows(cl.findViewById(R.id.listView)).startsWith("第3章"));
    }

    @Test
    public void bookIsExportedAsGbkText() throws Exception {
        ActivityChapterList cl = openNewNovel();
        clickOp(cl, "导出文本");
        // With no chapters, export is refused in a dialog.
        assertTrue(dialogText().contains("你还没有创建章节"));
        pressBack(writeChapter(cl, "第1章 初雪", "　　那年冬天。"));
        pressBack(writeChapter(cl, "第2章 长安", "　　长安下雪。"));
        resume(cl);
        clickOp(cl, "导出文本");
        // the app explains the storage permission, then the system asks for it
        assertTrue(dialogText().contains("读取导出文件需要此权限"));
        // buttonOne on the explanation goes on to the system request; the grant is simulated on
        // the next line.
        latestDialog().findViewById(R.id.buttonOne).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the media store keeps the new Download entry's bytes at Download/<display name>, as on a phone
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), () -> mediaStoreFile(0));
        // The system's answer is delivered by hand with request code 1027, which is the code the
        // chapter list acts on here.
        cl.onRequestPermissionsResult(1027, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> dialogText().contains("导出成功"));
        // The file name is the book title plus the export time in hours, minutes and seconds.
        assertTrue(dialogText().matches(".*已保存到.*/Download/雪落长安\\(\\d\\d时\\d\\d分\\d\\d秒\\)\\.txt.*"));
        ContentValues entry = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("text/plain", entry.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // Expected text: a leading newline, the book title and a blank line, then each chapter's
        // title and content, with a blank line between chapters.
        String text = "\n雪落长安\n\n第1章 初雪\n　　那年冬天。\n\n第2章 长安\n　　长安下雪。";
        String name = entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertEquals(text, new String(Files.readAllBytes(Paths.get(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), name)), "GBK"));
        // the GBK copy written first in the app's CACHE_BOOK_DIR is removed once published
        assertFalse(new File(ConstantsUtil.CACHE_BOOK_DIR, name).exists());

        // Clearing earlier intents makes nextIntent return the chooser itself.
        shadowOf(cl).clearNextStartedActivities();
        clickDialogButton("分享文件");
        Intent chooser = nextIntent(cl);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared uri back yields the same GBK text as the published file.
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertEquals(text, new String(readAll(in), "GBK"));
        }
    }

    /** Opens the file where the media store keeps the bytes of its n-th new entry. */
    private OutputStream mediaStoreFile(int n) {
        // The supplier is called when the app opens the entry's stream, after its insert, so
        // insert statement n already exists.
        ContentValues entry = shadowOf(app.getContentResolver()).getInsertStatements().get(n).getContentValues();
        // The path is the public directory named by RELATIVE_PATH, joined with DISPLAY_NAME.
        File file = new File(Environment.getExternalStoragePublicDirectory(entry.getAsString(
                MediaStore.MediaColumns.RELATIVE_PATH)), entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The Download folder may not exist yet in Robolectric's storage.
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            // A supplier lambda can't throw checked exceptions, so an open failure becomes a test
            // failure.
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream; with a non-empty buffer, 0 does not occur
        // before that.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void novelInfoIsEditedFromTheChapterList() {
        ActivityChapterList cl = openNewNovel();
        cl.findViewById(R.id.ivEditDetail).performClick();
        ActivityEditNovelDetail edit = next(cl, ActivityEditNovelDetail.class);
        assertEquals("雪落长安", ((EditText) edit.findViewById(R.id.etNovelName)).getText().toString());
        // submitting to the store is offered only for a published novel
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.btnSubmit).getVisibility());
        ((EditText) edit.findViewById(R.id.etNovelName)).setText("长安雪");
        // Back on a changed novel asks whether to save, and 是 saves it.
        edit.onBackPressed();
        clickDialogButton("是");
        // The result returned to the list makes it show the new title.
        returnResult(cl, edit);
        assertEquals("长安雪", textOf(cl, R.id.tvTitle));
        assertEquals("长安雪", LocalNovelDao.getInstance().loadNovel(novel.getLocalId()).getTitle());
    }

    @Test
    public void novelWithoutTitleIsNotSaved() {
        home = openWriteHome();
        // ivPublish opens the detail screen for a new novel.
        home.findViewById(R.id.ivPublish).performClick();
        ActivityEditNovelDetail edit = next(home, ActivityEditNovelDetail.class);
        ((EditText) edit.findViewById(R.id.etAuthor)).setText("青竹");
        // btnRight saves; an empty title is refused even though an author is filled in.
        edit.findViewById(R.id.btnRight).performClick();
        assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
        pressBack(edit);
        assertTrue(edit.isFinishing());
        // Backing out after the refusal stores no novel.
        assertTrue(LocalNovelDao.getInstance().loadAllNovels().isEmpty());
    }

    @Test
    public void draftBoxIdeasAreSeededAddedEditedAndDeleted() {
        ActivityChapterList cl = openNewNovel();
        clickOp(cl, "大纲草稿箱");
        ActivityDraftBox box = next(cl, ActivityDraftBox.class);
        assertTrue(text(box).contains("故事背景及简介"));
        // Opening the draft box seeds five ideas for this novel.
        assertEquals(5, NovelIdeaDao.getInstance().loadNovelIdeas(novel.getLocalId()).size());
        box.findViewById(R.id.btnRight).performClick();
        // Confirming with an empty title is refused and the dialog stays open.
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) latestDialog().findViewById(R.id.etTitle)).setText("伏笔清单");
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        clickRowIn(box.getWindow().getDecorView(), "伏笔清单");
        ActivityEditNovelIdea idea = next(box, ActivityEditNovelIdea.class);
        ((EditText) idea.findViewById(R.id.etContent)).setText("　　玉佩的来历。");
        // Back saves the idea's content, loaded separately by id below.
        pressBack(idea);
        resume(box);
        ModelNovelIdea saved = find(NovelIdeaDao.getInstance().loadNovelIdeas(novel.getLocalId()), "伏笔清单");
        assertEquals("　　玉佩的来历。", NovelIdeaDao.getInstance().loadContent(saved.getId()));

        longClickRow(listWith(box.getWindow().getDecorView(), "伏笔清单"), "伏笔清单");
        clickDialogButton("确认");
        // Deleting brings the count back to the five seeded ideas, and the idea's content moves to
        // the recycle bin.
        assertEquals(5, NovelIdeaDao.getInstance().loadNovelIdeas(novel.getLocalId()).size());
        assertEquals("　　玉佩的来历。", RecycleDao.getInstance().loadAll().get(0).getContent());
    }

    private static ModelNovelIdea find(List<ModelNovelIdea> ideas, String title) {
        for (ModelNovelIdea i : ideas) if (title.equals(i.getTitle())) return i;
        // An absent title fails the test instead of returning null.
        throw new AssertionError("no idea " + title);
    }

    @Test
    public void recycleBinShowsCopiesAndClearsDeletedChapters() {
        ActivityChapterList cl = openNewNovel();
        pressBack(writeChapter(cl, "第1章 初雪", "　　那年冬天。"));
        resume(cl);
        // This sequence is checked later in the server's delete request.
        long chapterSequence = chaptersOf(novel).get(0).getSequence();
        // a chapter written in the editor carries a sequence the server may know: its deletion
        // goes through the server and needs an account
        longClickRow(cl.findViewById(R.id.listView), "第1章 初雪");
        clickDialogButton("确定");
        clickDialogButton("确定删除");
        // Without an account, deleting opens the password login screen and keeps the chapter.
        assertEquals(ActivityLoginByPassword.class.getName(), nextIntent(cl).getComponent().getClassName());
        assertEquals(1, chaptersOf(novel).size());
        login();
        longClickRow(cl.findViewById(R.id.listView), "第1章 初雪");
        clickDialogButton("确定");
        clickDialogButton("确定删除");
        // The server deletion is asynchronous, so the test waits for its toast.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request request = server.getRequests("/Novel/v3/deleteBPChapter.php").get(0);
        assertEquals(String.valueOf(chapterSequence), request.params.get("sequence"));
        // openId belongs to the account signed in by login() against the stub server.
        assertEquals("open10001", request.params.get("openId"));
        assertTrue(chaptersOf(novel).isEmpty());

        home.findViewById(R.id.btnRecycle).performClick();
        idle();
        clickRowIn(home.getWindow().getDecorView(), "误删除的章节");
        ActivityRecycleBin bin = next(home, ActivityRecycleBin.class);
        clickRowIn(bin.getWindow().getDecorView(), "第1章 初雪");
        ActivityRecycleDetail detail = next(bin, ActivityRecycleDetail.class);
        // The detail shows the title, a blank line, then the content.
        assertEquals("第1章 初雪\n\n　　那年冬天。", textOf(detail, R.id.tvDetail));
        // btnRight copies that same text to the clipboard.
        detail.findViewById(R.id.btnRight).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第1章 初雪\n\n　　那年冬天。", clip.getText().toString());

        // The bin's btnRight clears every entry after one confirmation.
        bin.findViewById(R.id.btnRight).performClick();
        clickDialogButton("确定");
        assertTrue(RecycleDao.getInstance().loadAll().isEmpty());
        assertTrue(text(bin).contains("没有数据"));
    }

    @Test
    public void editorKeepsTimedTempCopiesBrowsableByDay() {
        ActivityEditChapterDetail ed = openEditor("第1章 初雪", "　　那年冬天。");
        // every saveTempChapterMinute minutes (2 by default) the editor writes a temp copy
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        pressBack(ed);
        // Temp copies are grouped under today's date in this format.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        home.findViewById(R.id.btnRecycle).performClick();
        idle();
        clickRowIn(home.getWindow().getDecorView(), "自动保存的临时章节内容");
        ActivityRecycleBinTempDayList days = next(home, ActivityRecycleBinTempDayList.class);
        assertTrue(text(days).contains("每2分钟会自动保存一次章节内容"));
        clickRowIn(days.getWindow().getDecorView(), day);
        ActivityRecycleBinTempFileList files = next(days, ActivityRecycleBinTempFileList.class);
        // File rows are labelled with their save time.
        clickRowIn(files.getWindow().getDecorView(), "保存时间");
        ActivityRecycleDetail detail = next(files, ActivityRecycleDetail.class);
        // A temp copy joins the title and content with a single space.
        assertEquals("第1章 初雪 　　那年冬天。", textOf(detail, R.id.tvDetail));

        // the interval is 1 to 99 minutes
        days.findViewById(R.id.btnMore).performClick();
        EditText minutes = latestDialog().findViewById(R.id.etTitle);
        minutes.setText("0");
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        // 0 lies outside 1 to 99 and is refused with a toast.
        assertEquals("请输入1到99之间的数", ShadowToast.getTextOfLatestToast());
        minutes.setText("5");
        latestDialog().findViewById(R.id.buttonTwo).performClick();
        // 5 is accepted, stored, and shown in the page's notice text.
        assertEquals(5, BusinessUtil.getSaveTempChapterMinute());
        assertTrue(text(days).contains("每5分钟会自动保存一次章节内容"));
    }
}
