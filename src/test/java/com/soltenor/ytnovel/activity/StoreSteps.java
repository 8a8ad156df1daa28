package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContent;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager.ReadState;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Steps shared by the store and online-reading tests (A2): the start in book mode, finding and tapping texts.
 * A tall screen, so that list rows below the filters and headers are laid out and shown.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class StoreSteps extends AppTestBase {

    /**
     * What a new process starts without, but the JVM keeps between tests: the chapter cache and download
     * folders (static paths in ConstantsUtil, named once) and the ids of chapter requests an earlier test
     * left in flight (HttpGetChapterContent refuses to ask for those again).
     */
    @Before
    public void startLikeANewProcess() throws Exception {
        delete(new File(ConstantsUtil.CACHE_BOOK_DIR));
        Field inFlight = HttpGetChapterContent.class.getDeclaredField("mChapterIdArray");
        inFlight.setAccessible(true);
        ((List<?>) inFlight.get(null)).clear();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }

    /**
     * The stand-in server's coin-count reply for the logged-in user 10001 (its data file answers a guest),
     * so screens that refresh the balance keep the user logged in and see the coins the server counts.
     */
    protected static void serverCountsCoins(int coin) {
        server.setReply("/BestNovel/v3/getCoinCountV1.php", "{\"status\":\"SUCCESS\",\"value\":{\"id\":10001,"
                + "\"nickName\":\"测试作者\",\"yuetingNumber\":\"10001\",\"openId\":\"open10001\",\"coin\":" + coin
                + ",\"recommendTicket\":2,\"isVip\":false},\"pmsg\":0,\"smsg\":0,\"nmsg\":0,\"encoding\":\"none\"}");
    }

    /**
     * Starts the app the way a user who agreed to the privacy prompt and switched to reading mode
     * in the settings does (the switch stores forceBook), and returns the main tabs (首页 shown).
     */
    protected ActivityMainTab startBookMode() {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab main = next(loading, ActivityMainTab.class);
        waitUntil(() -> find(main, "山海行记") != null);
        return main;
    }

    /** The store home, reached from the start, with its books shown. */
    protected YtActivityBookStore openStore() {
        return (YtActivityBookStore) startBookMode().getCurrentActivity();
    }

    /** Opens book 1001 from the store home and waits for its detail page to be filled by the server. */
    protected YtActivityBookDetail openDetail() {
        YtActivityBookStore store = openStore();
        click(store, "山海行记");
        YtActivityBookDetail detail = next(store, YtActivityBookDetail.class);
        waitUntil(() -> find(detail, "读书的猫") != null);
        return detail;
    }

    /** The reader's menu bar, 目录, and a chapter picked there (the menu hands it back to the reader). */
    protected static void pickChapter(ActivityOnlineBookReader reader, String title) {
        // the middle of a page opens the menu bar; on a locked chapter's panel, a tap near the bottom does
        tapPage(reader, state() == ReadState.GET_CHAPTER_CONTENT_FAILED ? 0.9 : 0.5);
        click(reader, "目录");
        Intent menuIntent = shadowOf(reader).peekNextStartedActivity();
        ActivityOnlineBookMenu menu = next(reader, ActivityOnlineBookMenu.class);
        waitUntil(() -> find(menu, title) != null);
        click(menu, title);
        assertTrue(menu.isFinishing());
        shadowOf(reader).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        waitUntil(() -> state() == ReadState.LOAD_CHAPTER_CONTENT_SUCCESS || state() == ReadState.GET_CHAPTER_CONTENT_FAILED);
    }

    protected static ReadState state() {
        return OnlineReadContentManager.getInstance().getReadState();
    }

    protected static String content(ActivityOnlineBookReader reader) {
        return ((TextView) reader.findViewById(R.id.tvContent)).getText().toString();
    }

    /** A finger tap on the page at the given height (fraction of the screen). */
    protected static void tapPage(ActivityOnlineBookReader reader, double atHeight) {
        TextView page = reader.findViewById(R.id.tvContent);
        float y = (float) (MethodsUtil.getScreenHeight() * atHeight);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    protected static TextView find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /** The first shown TextView whose whole text is the given one. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    protected static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Taps a shown text the way a finger would: its nearest clickable ancestor, or the list row holding it. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no text " + text + " in " + String.join("|", texts(root)));
        tap(v);
    }

    protected static void tap(View v) {
        View child = v;
        while (true) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                idle();
                return;
            }
            ViewParent p = child.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            if (!(p instanceof View)) throw new AssertionError("nothing clickable at " + v);
            child = (View) p;
        }
    }

    /** Long-presses the list row holding a shown text. */
    protected static void longClick(Activity activity, String text) {
        View child = find(activity, text);
        if (child == null) throw new AssertionError("no text " + text + " in " + text(activity));
        while (true) {
            ViewParent p = child.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                l.onItemLongClick(list, child, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            if (child.isLongClickable()) {
                child.performLongClick();
                idle();
                return;
            }
            child = (View) p;
        }
    }
}
