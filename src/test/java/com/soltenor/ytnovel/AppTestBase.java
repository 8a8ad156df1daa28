package com.soltenor.ytnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Base of the tests: MyApp comes from the manifest, the stand-in server runs on 127.0.0.1 and the app's
 * base URLs point at it. Requests run on real background threads, so tests wait with {@link #waitUntil}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    protected MyApp app;

    /**
     * Robolectric makes a new MyApp for each test but keeps the classes loaded, so the app's
     * singletons (DAOs over the old database, managers) are dropped after each test, as a new process would.
     */
    private static void resetSingletons() throws Exception {
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        ClassLoader loader = AppTestBase.class.getClassLoader();
        for (String root : new String[]{System.getProperty("app.classes", "target/classes"), "stubs/java"}) {
            Path base = Paths.get(root);
            List<Path> files;
            try (Stream<Path> walk = Files.walk(base)) {
                files = walk.filter(f -> f.toString().matches(".*\\.(class|java)$")).collect(Collectors.toList());
            }
            for (Path f : files) {
                String name = base.relativize(f).toString().replaceAll("\\.(class|java)$", "").replace('/', '.');
                Class<?> cls = (Class<?>) findLoaded.invoke(loader, name);
                if (cls == null || cls == MyApp.class) continue;
                Field[] fields;
                try {
                    fields = cls.getDeclaredFields();
                } catch (LinkageError e) {
                    continue; // e.g. zxing's IntentIntegrator, whose support-library types aren't here
                }
                for (Field field : fields) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && field.getName().matches("(m|s)?[iI]nstance|INSTANCE")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    @After
    public void dropSingletons() throws Exception {
        resetSingletons();
    }

    /**
     * Robolectric's native graphics runtime looks up its java.nio classes on the first bitmap
     * decode; when that decode happens first on several image-loader threads at once, the lookup
     * can fail and abort the JVM. One decode on the test's own thread comes first.
     */
    @Before
    public void decodeOnTheTestThreadFirst() {
        BitmapFactory.decodeFile("stubs/server/data/files/cover1.png");
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        // Plain-http hosts that the code names in full (not on URL_BASE) reach the stand-in server
        // too, through the JVM's proxy setting; 127.0.0.1 itself stays direct (http.nonProxyHosts).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(server.getBaseUrl()).getPort()));
        server.clearReplies();
        server.clearRequests();
        app = MyApp.mInstance;
        ConstantsUtil.URL_BASE = server.getBaseUrl();
        ConstantsUtil.URL_BASE_BACK_UP = server.getBaseUrl();
    }

    /**
     * Runs the main looper, with its clock moving as fast as real time, until the condition holds
     * (background requests post their results there).
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        intent.setClass(MyApp.mInstance, cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity the given one started last (as the system would), and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || started.getComponent() == null
                || !started.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but started " + started);
        }
        return launch(cls, started);
    }

    /**
     * Logs in the way a user does: YT number and password on ActivityLoginByPassword, answered by
     * the stand-in server's loginByYtNumber data (user 10001).
     */
    protected static void login() {
        ActivityLoginByPassword page = launch(ActivityLoginByPassword.class);
        ((EditText) page.findViewById(R.id.etYtNumber)).setText("10001");
        ((EditText) page.findViewById(R.id.etNewPassword)).setText("secret1");
        page.findViewById(R.id.tvYinSi).performClick(); // tick "read and agree"
        page.findViewById(R.id.btnConfirm).performClick();
        waitUntil(BusinessUtil::isBindAccount);
        waitUntil(page::isFinishing);
    }

    /**
     * What MyApp.onCreate runs on a start with consent given earlier: its consented init, while the
     * app is still being created (so no started screen is counted yet).
     */
    protected void initAsOnCreate() {
        try {
            Field created = MyApp.class.getDeclaredField("mAppCreated");
            created.setAccessible(true);
            created.setBoolean(app, false);
            app.initAfterAgree();
            created.setBoolean(app, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Visible text of a view tree, one string per shown TextView. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static String text(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown text view under root whose text is the given text, else the first that starts with it. */
    private static View shownText(View root, String text, boolean exact) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (exact ? t.equals(text) : t.startsWith(text)) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shownText(g.getChildAt(i), text, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View shownText(View root, String text) {
        View exact = shownText(root, text, true);
        return exact != null ? exact : shownText(root, text, false);
    }

    protected static void waitForText(Activity a, String text) {
        try {
            waitUntil(() -> shownText(decor(a), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + text(a));
        }
    }

    /** Taps the list/grid row that shows the text. */
    protected static void tapRow(View root, String text) {
        View row = shownText(root, text);
        if (row == null) throw new AssertionError("no row " + text + " in " + texts(root));
        ViewParent p = row.getParent();
        while (!(p instanceof AbsListView)) {
            row = (View) p;
            p = row.getParent();
        }
        AbsListView list = (AbsListView) p;
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /** The dialogs on screen, newest first. */
    protected static List<View> dialogs() {
        List<View> out = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) out.add(shown.get(i).getWindow().getDecorView());
        }
        return out;
    }

    protected static String dialogText() {
        List<String> all = new ArrayList<>();
        for (View d : dialogs()) all.addAll(texts(d));
        return String.join("|", all);
    }

    /** Taps the button with this text in the newest dialog showing it. */
    protected static void tapInDialog(String text) {
        for (View d : dialogs()) {
            View v = shownText(d, text);
            if (v != null) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + dialogText());
    }
}
