/*
 * Robolectric tests of the app start against the stub `server`, covering consent, first-day setup,
 * the splash ad log, the gesture password and the tab sets. Starts on a later day are built by
 * `laterStartController`, which seeds preferences, runs the app's start, and rebuilds the main
 * tabs from the intent the loading screen started. `drawPattern` turns 3×3 point indices into
 * touch events on the gesture pad. `idle(long)` advances the main looper clock so delayed resets
 * of the pad can run between drawings. Tabs are checked by clicking them and reading the shown
 * activity and texts.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltenor.passwords.ActivityGestureEdit;
import com.soltenor.passwords.ActivityGestureVerify;
import com.soltenor.passwords.widget.GestureLockView;
import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.cashbook.ActivityCashBook;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.diary.ActivityDiaryList;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (A1-01..A1-05): ActivityLoading with its privacy dialog, the splash ad slot, the gesture
 * lock, and the main tabs in their three sets.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartConsentsAndLandsOnToolTabs() {
        ActivityLoading loading = launch(ActivityLoading.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView message = privacy.findViewById(R.id.tvMessage);
        assertTrue(message.getText().toString().contains("《隐私政策》"));
        // its 《服务协议》 link shows the agreement from the assets
        Spanned spanned = (Spanned) message.getText();
        // The first link span in the consent text is the 服务协议 link. Clicking it opens the
        // agreement screen, whose web view is loaded with the agreement text.
        spanned.getSpans(0, spanned.length(), URLSpan.class)[0].onClick(message);
        ActivityYinSi terms = next(loading, ActivityYinSi.class);
        assertEquals("服务协议", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        WebView web = terms.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本协议是您与本软件运营方之间"));
        terms.finish();

        // Accepting stores privacyPrompt 1 and prepares the cache and download folders, including
        // the .nomedia marker in the image cache.
        privacy.findViewById(R.id.buttonOne).performClick();
        assertEquals(1, PreferencesUtil.getInstance(app).getInt("privacyPrompt"));
        assertTrue(new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia").exists());
        assertTrue(new File(ConstantsUtil.DOWNLOAD_BOOK_DIR).isDirectory());

        ActivityMainTab main = nextMain(loading);
        waitUntil(() -> !server.getRequests("/BestNovel/getAppStatus.php").isEmpty()
                && !server.getRequests("/BestNovel/getAppOnlineConfig.php").isEmpty());
        // the install day shows the tool tabs, opened on 写小说; no books are fetched for the shelf
        assertEquals("写日记|写小说|记账|个人", tabTitles(main));
        assertTrue(main.getCurrentActivity() instanceof ActivityWriteNovelMainNew);
        assertTrue(text(main).contains("没有创建作品"));
        assertEquals(0, server.getRequests("/BestNovel/v2/getFirstRecommendBooks.php").size());

        // Tab 1 is skipped here because it is already shown. The remaining tool tabs are checked
        // by class and, where given, by a text.
        assertTab(main, 0, ActivityDiaryList.class, null);
        assertTab(main, 2, ActivityCashBook.class, "记收入");
        assertTab(main, 3, ActivityMine1.class, "未登录");
    }

    @Test
    public void refusingPrivacyTwiceEndsTheApp() {
        ActivityLoading loading = launch(ActivityLoading.class);
        Dialog first = ShadowDialog.getLatestDialog();
        // The first refusal replaces the dialog with a second, firmer one and leaves the process
        // alive. Only a second refusal kills it, with nothing stored and nothing started.
        first.findViewById(R.id.buttonTwo).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing() && second != first);
        assertTrue(((TextView) second.findViewById(R.id.tvMessage)).getText().toString().contains("如果您仍不同意"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        second.findViewById(R.id.buttonTwo).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, PreferencesUtil.getInstance(app).getInt("privacyPrompt"));
        assertNull(shadowOf(loading).peekNextStartedActivity());
    }

    @Test
    public void laterStartTriesSplashAdThenShowsBookTabs() {
        ActivityMainTab main = laterStart();
        // the splash slot asked the ad networks and logged an auction without a winner (no fill)
        waitUntil(() -> !server.getRequests("/BestNovel/addJingJiaLog.php").isEmpty());
        assertEquals("-2", server.getRequests("/BestNovel/addJingJiaLog.php").get(0).params.get("winAdUnion"));
        assertEquals("首页|分类|社区|书架|我的", tabTitles(main));
        // the first recommended books went onto the shelf
        waitUntil(() -> BookDao.getInstance().getBookshelfBooks().size() == 3);
        for (ModelBook book : BookDao.getInstance().getBookshelfBooks()) {
            assertEquals(1, book.getPreFavorite());
        }
        assertFalse(PreferencesUtil.getInstance(app).getBoolean("firstGetRecommendBook", true));
    }

    @Test
    public void gesturePasswordUnlocksTheApp() {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        // The stored password is the point indices in drawing order, so "0124" is drawn as points
        // 0, 1, 2, 4. Drawing 0, 1, 2, 5 is wrong.
        BusinessUtil.setPassword("0124");
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityGestureVerify verify = next(loading, ActivityGestureVerify.class);

        drawPattern(verify, 0, 1, 2, 5);
        assertTrue(text(verify).contains("密码错误"));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).peekNextStartedActivity());

        idle(1500); // the wrong pattern clears, then the right one opens the main tabs
        drawPattern(verify, 0, 1, 2, 4);
        assertTrue(verify.isFinishing());
        next(verify, ActivityMainTab.class);
    }

    @Test
    public void gesturePasswordIsSetChangedAndClearedFromSettings() {
        ActivityMainTab main = laterStart();
        // Tab 4 is 我的 in the book tab set, and its settings button starts the settings screen.
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        Activity mine = main.getCurrentActivity();
        mine.findViewById(R.id.ivSet).performClick();
        ActivitySetting setting = nextFrom(main, mine, ActivitySetting.class);

        // no password yet: the editor opens; the pattern must be drawn twice alike
        setting.findViewById(R.id.llPassword).performClick();
        ActivityGestureEdit edit = next(setting, ActivityGestureEdit.class);
        // Two points fall below the four-point minimum. Two different full patterns are then
        // rejected as not matching. Drawing 0, 3, 6, 7 twice stores "0367".
        drawPattern(edit, 0, 3);
        assertTrue(text(edit).contains("至少连接4个点"));
        idle(1500);
        drawPattern(edit, 0, 3, 6, 7);
        drawPattern(edit, 0, 3, 6, 8);
        assertTrue(text(edit).contains("与上次绘制不一致"));
        idle(1500);
        drawPattern(edit, 0, 3, 6, 7);
        assertTrue(edit.isFinishing());
        assertEquals("0367", BusinessUtil.getPassword());

        // with a password: verify first, then the editor, which changes it or clears it
        edit = openEditorThroughVerify(setting, 0, 3, 6, 7);
        drawPattern(edit, 2, 4, 6, 7);
        drawPattern(edit, 2, 4, 6, 7);
        assertEquals("2467", BusinessUtil.getPassword());
        edit = openEditorThroughVerify(setting, 2, 4, 6, 7);
        TextView clear = edit.findViewById(R.id.btnRight);
        assertEquals("清除密码", clear.getText().toString());
        clear.performClick();
        // Confirms the clear dialog, which empties the stored password.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        assertEquals("", BusinessUtil.getPassword());
        assertTrue(edit.isFinishing());
    }

    /**
     * With a password set, the password row opens the verify screen first. Drawing the current
     * pattern there leads on to the editor.
     */
    private static ActivityGestureEdit openEditorThroughVerify(ActivitySetting setting, int... password) {
        setting.findViewById(R.id.llPassword).performClick();
        ActivityGestureVerify verify = next(setting, ActivityGestureVerify.class);
        drawPattern(verify, password);
        return next(verify, ActivityGestureEdit.class);
    }

    @Test
    public void mainTabsMoveBetweenSectionsAndModes() {
        // The stubbed coin-count reply has pmsg 1, which is what makes the new-message badge on
        // the last tab visible.
        server.setReply("/BestNovel/v3/getCoinCountV1.php",
                "{\"status\":\"SUCCESS\",\"value\":\"{\\\"openId\\\":\\\"\\\"}\",\"pmsg\":1,\"smsg\":0,\"nmsg\":0}");
        ActivityController<ActivityMainTab> controller = laterStartController();
        ActivityMainTab main = controller.get();
        assertTrue(main.getCurrentActivity() instanceof YtActivityBookStore);
        waitUntil(() -> text(main).contains("山海行记"));
        assertTab(main, 1, YtActivityBookStoreTypeNew.class, "玄幻");
        assertTab(main, 2, ActivitySnsNew.class, "今天终于写完了第一卷");
        assertTab(main, 3, YtActivityBookShelf.class, "长安小吏");
        assertTab(main, 4, ActivityMine.class, "未登录");
        // a new private message shows the badge on the last tab
        View badge = main.getTabHost().getTabWidget().getChildTabViewAt(4).findViewById(R.id.ivHasNewMsg);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // 我的 → 设置 → 写作模式: the tabs are rebuilt with 创作 first
        Activity mine = main.getCurrentActivity();
        mine.findViewById(R.id.ivSet).performClick();
        // The main tabs are paused and stopped to match them leaving the screen when settings
        // opens, so the later restart and resume follow a valid lifecycle.
        controller.pause().stop();
        ActivitySetting setting = nextFrom(main, mine, ActivitySetting.class);
        setting.findViewById(R.id.llChangeWriteMode).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), intent.getComponent().getClassName());
        // The settings screen starts the main tabs again. Delivering that intent to the same
        // controller makes the tabs rebuild in writing mode with 创作 first.
        controller.newIntent(intent).restart().resume();
        idle();
        assertEquals("创作|书城|社区|书架|我的", tabTitles(main));
        assertTrue(main.getCurrentActivity() instanceof ActivityWriteNovelMainNew);
        assertTab(main, 1, YtActivityBookStore.class, "山海行记");
    }

    /** Prefs as a run on an earlier day left them, then MyApp's start with consent. */
    private ActivityController<ActivityMainTab> laterStartController() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        // Consent is already given, and an earlier install date means this is not the install day,
        // so the book tab set is used.
        prefs.putInt("privacyPrompt", 1);
        prefs.putString("installDate", "2024-01-01");
        prefs.putLong("useTime", 3600);
        prefs.putInt("appStatus", 0);
        initAsOnCreate();
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent started = shadowOf(loading).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), started.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        // The main tabs are built from the exact intent the loading screen started, so any extras
        // it set reach the tab activity.
        ActivityController<ActivityMainTab> controller = Robolectric.buildActivity(ActivityMainTab.class, started).setup();
        idle();
        return controller;
    }

    private ActivityMainTab laterStart() {
        return laterStartController().get();
    }

    private static ActivityMainTab nextMain(ActivityLoading loading) {
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertTrue(loading.isFinishing());
        ActivityMainTab main = next(loading, ActivityMainTab.class);
        // The coin-count request is used as the sign that the main tabs have finished starting
        // their loads.
        waitUntil(() -> server.getRequests("/BestNovel/v3/getCoinCountV1.php").size() > 0);
        return main;
    }

    /** Clicks tab i and checks the shown activity and, when given, a text it shows. */
    private static void assertTab(ActivityMainTab main, int i, Class<? extends Activity> cls, String shows) {
        main.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
        idle();
        // Confirms that the click really switched tabs before the shown activity is checked. The
        // text is awaited because tab content loads asynchronously.
        assertEquals(i, main.getTabHost().getCurrentTab());
        assertTrue(cls.isInstance(main.getCurrentActivity()));
        if (shows != null) {
            waitUntil(() -> text(main.getCurrentActivity()).contains(shows));
        }
    }

    private static String tabTitles(ActivityMainTab main) {
        TabHost host = main.getTabHost();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            titles.add(((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Joins the titles in tab order, for example "写日记|写小说|记账|个人" on the install day.
        return String.join("|", titles);
    }

    /** The activity a tab's activity started (the system starts it for the tab host). */
    private static <T extends Activity> T nextFrom(ActivityMainTab main, Activity tab, Class<T> cls) {
        // The start may be recorded on the tab's own activity or on the hosting main tabs, so the
        // tab is checked first.
        if (shadowOf(tab).peekNextStartedActivity() != null) {
            return next(tab, cls);
        }
        return next(main, cls);
    }

    /** Draws a pattern through the given points (0..8, row by row) on the screen's gesture pad. */
    private static void drawPattern(Activity activity, int... points) {
        GestureLockView pad = activity.findViewById(R.id.gestureLockView);
        // The pad is split into three equal cells per side of its shorter edge. Point p sits at
        // column p % 3 and row p / 3, so point 5 is at x = 2.5 cells and y = 1.5 cells.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        // A zero cell size means the pad has not been laid out, and every touch would then land on
        // one spot.
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = cell * (points[i] % 3) + cell / 2;
            float y = cell * (points[i] / 3) + cell / 2;
            // The first point is a press and the rest are moves, with event times one millisecond
            // apart. The release is sent at the last point, so a single point gives a press
            // followed by a release.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due,
        // such as the delayed reset of the pad after a wrong pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
