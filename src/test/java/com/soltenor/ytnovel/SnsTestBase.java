package com.soltenor.ytnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.activity.ActivitySnsNew;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * Shared steps of the community, message and chat tests: the start with consent and the
 * book tabs (the 我的/settings switch's "forceBook"), a logged-in user, the 社区 tab.
 */
public abstract class SnsTestBase extends AppTestBase {

    /** The reply of getCoinCountV1 for the logged-in user 10001 (the server knows the session). */
    protected static final String COIN_COUNT_LOGGED_IN = "{\"status\":\"SUCCESS\",\"value\":{\"id\":10001,"
            + "\"nickName\":\"测试作者\",\"yuetingNumber\":\"10001\",\"sex\":1,\"openId\":\"open10001\","
            + "\"headerUrl\":\"{base}/files/cover1.png\",\"coin\":120,\"isVip\":false},"
            + "\"pmsg\":1,\"smsg\":1,\"nmsg\":0,\"encoding\":\"none\"}";

    /**
     * UserManager (chat) is a final process-wide singleton, so it outlives the app of one test; its
     * session and its stores are dropped here and opened anew on the new app, as a new process would.
     */
    @org.junit.Before
    public void freshChatManager() throws Exception {
        com.soltenor.ytnovel.chat.UserManager manager = com.soltenor.ytnovel.chat.UserManager.getInstance();
        for (java.lang.reflect.Field f : manager.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
            f.setAccessible(true);
            Object value = f.get(manager);
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else if (value instanceof java.util.Collection) {
                ((java.util.Collection<?>) value).clear();
            } else if (f.getType() == com.soltenor.ytnovel.chat.EMConversationDao.class) {
                f.set(manager, new com.soltenor.ytnovel.chat.EMConversationDao());
            } else {
                f.set(manager, null);
            }
        }
    }

    /**
     * Requests still running when a test ends would hand their results to the next test's app (the
     * main looper outlives it); they are let finish inside this test.
     */
    @org.junit.After
    public void finishRequests() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** The main tabs of the last openMain. */
    protected ActivityMainTab main;

    /** Consents, shows the book tabs, logs in (unless guest) and lands on the main tabs. */
    protected ActivityMainTab openMain(boolean guest) {
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        PreferencesUtil.getInstance(app).putBoolean("forceBook", true);
        if (!guest) {
            server.setReply("/BestNovel/v3/getCoinCountV1.php", COIN_COUNT_LOGGED_IN);
            login();
        }
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        main = next(loading, ActivityMainTab.class);
        return main;
    }

    /** The 社区 tab of a logged-in user, its feed loaded. */
    protected ActivitySnsNew openSns() {
        return openSns(false);
    }

    protected ActivitySnsNew openSns(boolean guest) {
        openMain(guest);
        main.getTabHost().setCurrentTab(2);
        idle();
        ActivitySnsNew sns = (ActivitySnsNew) main.getCurrentActivity();
        waitUntil(() -> server.getRequests("/BestNovel/getAllTopicListV1.php").size() > 0);
        waitUntil(() -> shown(sns).contains("今天终于写完了第一卷"));
        return sns;
    }

    /** Visible text of an activity after a layout pass (so that lists have made their rows). */
    protected static String shown(Activity activity) {
        layout(activity.getWindow().getDecorView());
        return text(activity);
    }

    /** Waits until the screen shows the given text (and says what it shows if it never does). */
    protected static void waitShown(Activity activity, String content) {
        try {
            waitUntil(() -> shown(activity).contains(content));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + content + "\" not shown on " + activity.getClass().getSimpleName()
                    + ": " + shown(activity));
        }
    }

    /** Clicks a view of the given id. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the row of a list (header rows counted) whose texts contain the given text. */
    protected static void clickRow(android.widget.AbsListView list, String content) {
        int i = rowIndex(list, content);
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Long-clicks the row of a list whose texts contain the given text. */
    protected static void longClickRow(android.widget.AbsListView list, String content) {
        int i = rowIndex(list, content);
        View row = list.getAdapter().getView(i, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
        idle();
    }

    /** A fresh row view of a list whose texts contain the given text (its buttons work like the shown one's). */
    protected static View row(android.widget.AbsListView list, String content) {
        return list.getAdapter().getView(rowIndex(list, content), null, list);
    }

    private static int rowIndex(android.widget.AbsListView list, String content) {
        layout(list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String t = row == null ? "" : String.join("|", texts(row));
            if (t.contains(content)) return i;
            all.append(" [").append(t).append(']');
        }
        throw new AssertionError("no row with " + content + " in" + all);
    }

    /** Gives a view tree a size so that lists create their rows. */
    protected static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Hands the finished child's result to the screen that started it (as the system would). */
    protected static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Visible texts of the dialog shown last. */
    protected static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        return String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    /** Clicks the view with the given text in the dialog shown last. */
    protected static void clickInDialog(String label) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = findByText(dialog.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("no " + label + " in dialog: " + dialogText());
        // an item of a dialog's list is chosen through its list
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        view.performClick();
        idle();
    }

    /** The shown view whose text is exactly the given label. */
    protected static View findByText(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView
                && label.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view of an activity whose text is the given label. */
    protected static void clickText(Activity activity, String label) {
        layout(activity.getWindow().getDecorView());
        View view = findByText(activity.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("no " + label + " in " + text(activity));
        view.performClick();
        idle();
    }

    /** A private field of a screen (its lists and pages are not otherwise reachable). */
    protected static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The last request to a path, waiting for it. */
    protected static stubserver.StubServer.Request request(String path) {
        waitUntil(() -> server.getRequests(path).size() > 0);
        java.util.List<stubserver.StubServer.Request> list = server.getRequests(path);
        return list.get(list.size() - 1);
    }
}
