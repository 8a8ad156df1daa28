package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the account / money / 我的 tests: start the app the way a user does and reach
 * the 我的 tab, read and answer the app's dialogs.
 */
abstract class MineScreens extends AppTestBase {

    /**
     * Starts the app after privacy consent, in book mode (prefs forceBook, which the 设置 mode
     * switch stores), and lands on the main tabs.
     */
    protected ActivityMainTab startApp() {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        return startLoading();
    }

    protected ActivityMainTab startLoading() {
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        main = open(loading, ActivityMainTab.class);
        return main;
    }

    /** The main tabs, once started. */
    protected ActivityMainTab main;

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Like next(), but keeps the screen's controller so that {@link #returnTo} can resume it. */
    protected <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || started.getComponent() == null
                || !started.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but started " + started);
        }
        return show(cls, started);
    }

    protected <T extends Activity> T show(Class<T> cls, Intent intent) {
        intent.setClass(app, cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * The running main tabs (singleTask) receive an intent that was started for them: as on a
     * device, paused under the starting screen, then onNewIntent, then resumed.
     */
    protected void newIntentToMain(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().equals(ActivityMainTab.class.getName()));
        deliverToMain(started);
    }

    protected void deliverToMain(Intent intent) {
        controllers.get(main).pause().newIntent(intent).resume();
        idle();
    }

    /** The app goes to the background (home pressed) and, after a while, comes back. */
    protected void backgroundMainFor(Duration away) {
        mainToBackground();
        shadowOf(Looper.getMainLooper()).idleFor(away);
        controllers.get(main).restart().start().resume();
        idle();
    }

    /** Home pressed: the main tabs are paused and stopped. */
    protected void mainToBackground() {
        controllers.get(main).pause().stop();
        idle();
    }

    /** Titles of the main tabs, as shown on the tab bar. */
    protected String tabTitles() {
        List<String> titles = new ArrayList<>();
        android.widget.TabWidget bar = main.getTabHost().getTabWidget();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(com.soltenor.ytnovel.R.id.title)).getText().toString());
        }
        return String.join("|", titles);
    }

    /**
     * The screen above was closed: the system resumes this one (for an embedded tab activity,
     * its ActivityMainTab, which resumes the tab).
     */
    protected void returnTo(Activity a) {
        boolean tab = main != null && main.getLocalActivityManager().getCurrentActivity() == a;
        ActivityController<? extends Activity> c = controllers.get(tab ? main : a);
        assertNotNull("not opened through open()/show()", c);
        c.pause().resume();
        idle();
    }

    /** The 我的 tab (the last of the 5 tabs). */
    protected ActivityMine openMine() {
        ActivityMainTab main = startApp();
        dismissDialogs();
        main.getTabHost().setCurrentTab(4);
        idle();
        return (ActivityMine) main.getCurrentActivity();
    }

    /** Logs in (AppTestBase.login) and opens 我的 after it. */
    protected ActivityMine openMineLoggedIn() {
        ActivityMine mine = openMine();
        login();
        returnTo(mine);
        return mine;
    }

    /** Taps a view of the 我的 header and launches the screen it opened. */
    protected <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        idle();
        return open(from, cls);
    }

    /** The dialog shown last, which must be showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        return d;
    }

    protected static String dialogText() {
        return String.join("|", texts(dialog().getWindow().getDecorView()));
    }

    /** Clicks a button of the dialog shown last (R.id.buttonOne, buttonTwo...). */
    protected static void clickDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    protected static void dismissDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        idle();
    }

    protected static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    protected static String textOfView(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastRequestBody(String path) {
        return server.getRequests(path).get(server.getRequests(path).size() - 1).body;
    }

    protected static boolean nextStartedIs(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    /** Row i of a list's items (headers not counted), as the list would show it. */
    protected static View row(ListView list, int i) {
        int pos = i + list.getHeaderViewsCount();
        return laidOut(list.getAdapter().getView(pos, null, list));
    }

    /** Measures and lays out a view made outside the window, so that lists inside it fill. */
    private static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** Header view i of a list, as the list would show it. */
    protected static View header(ListView list, int i) {
        return laidOut(list.getAdapter().getView(i, null, list));
    }

    /** Taps row i of a list's items (headers not counted). */
    protected static void clickRow(ListView list, int i) {
        int pos = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), pos, list.getAdapter().getItemId(pos));
        idle();
    }

    /** The visible texts of every item row of a list, one string per row. */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            out.add(String.join("|", texts(row(list, i))));
        }
        return out;
    }

    /**
     * A later start: the app was installed a week ago and has been used for an hour (so the
     * install-day / first-minutes pardon of GdtUtil.isPardon is over). Call before startApp.
     */
    protected void installedLastWeek() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        PreferencesUtil.getInstance(app).putString("installDate", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        PreferencesUtil.getInstance(app).putLong("useTime", 3600);
    }

    /** Taps the shown text: the nearest clickable view holding a TextView with exactly this text. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            v = parent;
        }
        v.performClick();
        idle();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
