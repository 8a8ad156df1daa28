package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Shared steps of the writing tests (A4): start the app, open the writing home, drive its screens. */
public abstract class WriteTestBase extends AppTestBase {

    /** The main tabs the app start landed on. */
    protected ActivityMainTab mainTab;

    /** App start on the install day: privacy consent, then the main tabs opened on 写小说. */
    protected ActivityWriteNovelMainNew openWriteHome() {
        ActivityLoading loading = launch(ActivityLoading.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        mainTab = next(loading, ActivityMainTab.class);
        return (ActivityWriteNovelMainNew) mainTab.getCurrentActivity();
    }

    /** W → ivPublish → ActivityEditNovelDetail: fills in and saves a new novel, then returns to W. */
    protected ModelNovel createNovel(ActivityWriteNovelMainNew home, String title, String author, String info) {
        home.findViewById(R.id.ivPublish).performClick();
        ActivityEditNovelDetail edit = next(home, ActivityEditNovelDetail.class);
        ((EditText) edit.findViewById(R.id.etNovelName)).setText(title);
        ((EditText) edit.findViewById(R.id.etAuthor)).setText(author);
        ((EditText) edit.findViewById(R.id.etNovelInfo)).setText(info);
        edit.findViewById(R.id.btnRight).performClick();
        pressBack(edit);
        resume(home);
        return LocalNovelDao.getInstance().loadAllNovels().get(0);
    }

    /** W → tap the novel row → CL. */
    protected ActivityChapterList openNovel(ActivityWriteNovelMainNew home, String title) {
        AdapterView<?> list = home.findViewById(R.id.listView);
        clickRow(list, title);
        return next(home, ActivityChapterList.class);
    }

    /** CL → OP "添加章节" → "正文" → ED, typing a chapter and saving it. */
    protected ActivityEditChapterDetail writeChapter(ActivityChapterList cl, String title, String content) {
        clickOp(cl, "添加章节");
        latestDialog().findViewById(R.id.flMainChapter).performClick();
        ActivityEditChapterDetail ed = next(cl, ActivityEditChapterDetail.class);
        ((EditText) ed.findViewById(R.id.etName)).setText(title);
        ((EditText) ed.findViewById(R.id.etContent)).setText(content);
        ed.findViewById(R.id.btnRight).performClick();
        return ed;
    }

    /** Clicks an item of CL's operation grid by its label. */
    protected void clickOp(ActivityChapterList cl, String name) {
        GridView grid = cl.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ModelFunction op = (ModelFunction) adapter.getItem(i);
            if (op != null && name.equals(op.getName())) {
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no op " + name);
    }

    protected boolean hasOp(ActivityChapterList cl, String name) {
        ListAdapter adapter = ((GridView) cl.findViewById(R.id.gridView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ModelFunction op = (ModelFunction) adapter.getItem(i);
            if (op != null && name.equals(op.getName())) return true;
        }
        return false;
    }

    /** Clicks the row of a list whose visible text contains the given text. */
    protected static void clickRow(AdapterView<?> list, String text) {
        int pos = rowOf(list, text);
        list.performItemClick(null, pos, pos);
        idle();
    }

    protected static void longClickRow(AdapterView<?> list, String text) {
        int pos = rowOf(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        idle();
    }

    /** Clicks, in any list under root, the row whose visible text contains the given text. */
    protected static void clickRowIn(View root, String text) {
        clickRow(listWith(root, text), text);
    }

    protected static AdapterView<?> listWith(View root, String text) {
        AdapterView<?> list = findList(root, text);
        if (list == null) throw new AssertionError("no list with " + text);
        return list;
    }

    private static AdapterView<?> findList(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            ListAdapter adapter = (ListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (String.join("|", texts(adapter.getView(i, null, list))).contains(text)) return list;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> found = findList(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rows' visible texts of a list. */
    protected static String rows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            String row = String.join("|", texts(adapter.getView(i, null, list)));
            if (!row.isEmpty()) sb.append(row).append('\n');
        }
        return sb.toString();
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    protected static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private static int rowOf(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (String.join("|", texts(row)).contains(text)) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    protected static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    protected static String dialogText() {
        Dialog d = latestDialog();
        return d.isShowing() ? String.join("|", texts(d.getWindow().getDecorView())) : "";
    }

    /**
     * Clicks the button of the latest dialog whose label starts with the given text (count-down
     * buttons unlock after two seconds, as on a phone).
     */
    protected static void clickDialogButton(String label) {
        Dialog d = latestDialog();
        View button = find(d.getWindow().getDecorView(), label);
        if (button == null) throw new AssertionError("no button " + label + " in " + dialogText());
        if (!button.isClickable()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        button.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().startsWith(label)
                && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Brings an activity back to the front (pause/resume), as returning to it does. */
    protected static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /**
     * The back key: when the screen finishes, the system then pauses and destroys it (its autosave
     * and leave-time work run).
     */
    protected static void pressBack(Activity activity) {
        activity.onBackPressed();
        idle();
        if (activity.isFinishing()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            idle();
        }
    }

    protected static Intent nextIntent(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<ModelNovelChapter> chaptersOf(ModelNovel novel) {
        return LocalNovelChapterDao.getInstance().loadAllChapters(novel.getLocalId());
    }
}
