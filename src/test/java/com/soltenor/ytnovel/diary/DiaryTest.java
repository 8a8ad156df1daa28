/*
 * Robolectric tests for the diary list and detail screens, which drive the tab screen and the
 * detail screen through ActivityController so each test picks the lifecycle steps. Diaries are
 * seeded directly with DiaryDao. The list is reached on a first start that confirms the privacy
 * dialog and clicks tab 0, and the detail screen is built from the intent the list started.
 * openDetail and backToList come in pairs: the first pauses the tabs and keeps the detail
 * controller, the second requires the detail screen to be finishing, pauses and stops it, and
 * resumes the tabs. Checks cover the shown titles, dialog messages, toasts and the database.
 */
package com.soltenor.ytnovel.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DiaryTest extends AppTestBase {

    /**
     * Kept as a controller so the tabs can be paused and resumed around the detail screen.
     */
    private ActivityController<ActivityMainTab> main;
    /**
     * Set by openDetail and used by backToList to stop the same screen.
     */
    private ActivityController<ActivityDiaryDetail> detailScreen;

    /** First start: consent on the privacy dialog, then the install-day tool tabs; opens 写日记. */
    private ActivityDiaryList openDiaryList() {
        ActivityLoading loading = launch(ActivityLoading.class);
        // On a first start, the privacy dialog must be confirmed before the loading screen moves
        // on.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent started = shadowOf(loading).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), started.getComponent().getClassName());
        // The tabs are built by hand from the started intent so the test owns their controller.
        main = Robolectric.buildActivity(ActivityMainTab.class, started).setup();
        idle();
        main.get().getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        return (ActivityDiaryList) main.get().getCurrentActivity();
    }

    /** Opens the detail screen the list started; the tabs go to the background meanwhile. */
    private ActivityDiaryDetail openDetail(ActivityDiaryList list) {
        main.pause();
        // Consumes the intent the list just started; a second call without a new start would find
        // none.
        detailScreen = Robolectric.buildActivity(ActivityDiaryDetail.class, shadowOf(list).getNextStartedActivity()).setup();
        idle();
        return detailScreen.get();
    }

    /** The detail screen has finished and stops: the tabs, with the list, come back. */
    private void backToList(ActivityDiaryDetail detail) {
        assertTrue(detail.isFinishing());
        // The screen is stopped but not destroyed, so any saving it does on stop is part of what
        // the tests check.
        detailScreen.pause().stop();
        main.resume();
        idle();
    }

    /**
     * The creation and update times are the same, so list order follows createTime. The returned
     * object's local id is what the tests later load by.
     */
    private static ModelDiary diary(String title, String info, long createTime) {
        ModelDiary diary = new ModelDiary();
        diary.setTitle(title);
        diary.setInfo(info);
        diary.setCreateTime(createTime);
        diary.setLastUpdateTime(createTime);
        DiaryDao.getInstance().updateDiary(diary);
        return diary;
    }

    private static List<String> titles(ActivityDiaryList list) {
        // Row texts in shown order, top first.
        return texts(list.findViewById(R.id.listView));
    }

    private static EditText body(Activity detail) {
        return detail.findViewById(R.id.etNovelInfo);
    }

    private static void clickSave(ActivityDiaryDetail detail) {
        detail.findViewById(R.id.btnRight).performClick();
        idle();
    }

    private static void pressBack(ActivityDiaryDetail detail) {
        detail.onBackPressed();
        idle();
    }

    /**
     * buttonOne is the confirming button and buttonTwo the declining one, as the save and delete
     * prompts use them.
     */
    private static void clickDialogButton(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void browseDiariesNewestFirst() {
        long now = System.currentTimeMillis();
        // Three days old versus one day old; the newer one must be listed first.
        diary("春游", "去了植物园。", now - 3 * 86400000L);
        diary("下雨天", "在家看书。", now - 86400000L);

        ActivityDiaryList list = openDiaryList();

        assertEquals(Arrays.asList("下雨天", "春游"), titles(list));
        // The app reports an event named after the device's ABI list, formatted as Arrays.toString
        // prints it.
        waitUntil(() -> server.getRequests("/TxtBook/addAppEvent.php").stream()
                .anyMatch(r -> Arrays.toString(Build.SUPPORTED_ABIS).equals(r.params.get("eventname"))));
    }

    @Test
    public void writeANewDiary() {
        ActivityDiaryList list = openDiaryList();
        list.findViewById(R.id.ivPublish).performClick();
        ActivityDiaryDetail detail = openDetail(list);

        String[] week = {"日", "一", "二", "三", "四", "五", "六"};
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes week: Wednesday gives 4, so
        // week[3], 三.
        String title = MethodsUtil.formatTime(today.getTime(), "yyyy年MM月dd日") + " 星期" + week[today.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(title, ((EditText) detail.findViewById(R.id.etNovelName)).getText().toString());
        body(detail).setText("　　早上跑步五公里，晚上读完一本书。");
        // 14 characters plus a comma and a full stop make 16; the full-width indent is not
        // counted.
        assertEquals("16 字", ((TextView) detail.findViewById(R.id.tvWordCount)).getText().toString());
        clickSave(detail);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<ModelDiary> saved = DiaryDao.getInstance().loadAllDiary();
        assertEquals(1, saved.size());
        ModelDiary diary = DiaryDao.getInstance().loadDiary(saved.get(0).getLocalId());
        assertEquals(title, diary.getTitle());
        assertEquals("　　早上跑步五公里，晚上读完一本书。", diary.getInfo());

        // nothing changed since saving: back leaves without asking
        pressBack(detail);
        backToList(detail);
        assertEquals(Arrays.asList(title), titles(list));
    }

    @Test
    public void editADiary() {
        ModelDiary old = diary("周末", "　　和朋友去爬山。", System.currentTimeMillis());
        ActivityDiaryList list = openDiaryList();
        ListView listView = list.findViewById(R.id.listView);
        // Position 0 is the only seeded diary.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        ActivityDiaryDetail detail = openDetail(list);

        // the body comes from the database, the list holds titles only
        assertEquals("　　和朋友去爬山。", body(detail).getText().toString());
        ((EditText) detail.findViewById(R.id.etNovelName)).setText("周末登山");
        body(detail).setText("　　和朋友去爬山，山顶风很大。");
        pressBack(detail);
        assertEquals("\n是否保存?\n", dialogMessage());
        clickDialogButton(R.id.buttonOne);
        // Confirming the save finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        ModelDiary diary = DiaryDao.getInstance().loadDiary(old.getLocalId());
        assertEquals("周末登山", diary.getTitle());
        assertEquals("　　和朋友去爬山，山顶风很大。", diary.getInfo());
        // The edit updated the existing row; no second diary was added.
        assertEquals(1, DiaryDao.getInstance().loadAllDiary().size());
        backToList(detail);
        assertEquals(Arrays.asList("周末登山"), titles(list));
    }

    @Test
    public void backOrNoOnTheSavePromptKeepsTheStoredDiary() {
        ModelDiary old = diary("周末", "　　和朋友去爬山。", System.currentTimeMillis());
        ActivityDiaryList list = openDiaryList();
        ListView listView = list.findViewById(R.id.listView);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        ActivityDiaryDetail detail = openDetail(list);
        body(detail).setText("　　和朋友去爬山，山顶风很大。");
        pressBack(detail);
        assertEquals("\n是否保存?\n", dialogMessage());

        // neither 是 nor 否: back closes the prompt and the unsaved text is still there
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
        assertEquals("　　和朋友去爬山，山顶风很大。", body(detail).getText().toString());

        // 否 leaves without storing the edit, also when the screen then stops
        pressBack(detail);
        clickDialogButton(R.id.buttonTwo);
        backToList(detail);
        assertEquals("　　和朋友去爬山。", DiaryDao.getInstance().loadDiary(old.getLocalId()).getInfo());

        // a new diary with only the indent, declined, stores nothing
        list.findViewById(R.id.ivPublish).performClick();
        detail = openDetail(list);
        // Focus alone adds the indent, which still counts as nothing to store when declined.
        body(detail).requestFocus();
        pressBack(detail);
        clickDialogButton(R.id.buttonTwo);
        backToList(detail);
        // Only the diary seeded at the start remains.
        assertEquals(1, DiaryDao.getInstance().loadAllDiary().size());
    }

    @Test
    public void deleteADiary() {
        long now = System.currentTimeMillis();
        ModelDiary kept = diary("读书笔记", "　　第一章。", now - 86400000L);
        ModelDiary gone = diary("流水账", "　　没什么事。", now);
        ActivityDiaryList list = openDiaryList();
        ListView listView = list.findViewById(R.id.listView);

        // Row 0 is the newest diary, 流水账, whose title ends the delete message.
        listView.getChildAt(0).performLongClick();
        assertEquals("您是否要删除以下日记？删除无法恢复！\n\n流水账", dialogMessage());
        clickDialogButton(R.id.buttonOne);

        assertNull(DiaryDao.getInstance().loadDiary(gone.getLocalId()));
        assertEquals("读书笔记", DiaryDao.getInstance().loadDiary(kept.getLocalId()).getTitle());
        assertEquals(Arrays.asList("读书笔记"), titles(list));
    }

    @Test
    public void detailScreenRules() {
        ActivityDiaryList list = openDiaryList();
        list.findViewById(R.id.ivPublish).performClick();
        ActivityDiaryDetail detail = openDetail(list);
        EditText name = detail.findViewById(R.id.etNovelName);
        EditText body = body(detail);

        // a blank title is refused
        name.setText("  ");
        clickSave(detail);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DiaryDao.getInstance().loadAllDiary().size());

        // an empty body gets the indent when it takes focus; Enter starts an indented paragraph
        body.requestFocus();
        // Two full-width spaces, the paragraph indent.
        assertEquals("　　", body.getText().toString());
        body.getText().append("晴");
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        body.getText().append("风");
        assertEquals("　　晴\n　　风", body.getText().toString());
        // the symbol keys insert at the cursor, <- moves it back
        detail.findViewById(R.id.tvDot9).performClick();
        detail.findViewById(R.id.tvDot2).performClick();
        assertEquals("　　晴\n　　。风", body.getText().toString());
        // The counted characters are 晴, 。 and 风.
        assertEquals("3 字", ((TextView) detail.findViewById(R.id.tvWordCount)).getText().toString());

        // an empty body leaves without saving or asking
        body.setText("");
        pressBack(detail);
        assertTrue(detail.isFinishing());
        // No save prompt is shown for an empty body.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, DiaryDao.getInstance().loadAllDiary().size());
    }
}
