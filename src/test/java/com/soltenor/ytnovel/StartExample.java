package com.soltenor.ytnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README: {@code mvn -B test -Dtest=StartExample}): the stand-in server runs and the app
 * points at it (AppTestBase), Robolectric creates MyApp from the manifest, the launcher
 * ActivityLoading shows the privacy dialog, the user agrees, and the app goes on to ActivityMainTab.
 * Each screen's visible text is printed and a PNG of it written under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        ActivityLoading loading = launch(ActivityLoading.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        screen("1-privacy", loading, privacy);

        privacy.findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab main = next(loading, ActivityMainTab.class);
        // the install day opens the tool tabs on 写小说, which lists the works in the local database
        waitUntil(() -> server.getRequests("/BestNovel/checkAppUpate.php").size() > 0);
        idle();
        screen("2-main-tabs", main, null);
    }

    /** Prints the screen's visible text and writes target/screens/<name>.png. */
    private static void screen(String name, Activity activity, Dialog dialog) throws Exception {
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName());
        String shown = String.join(" | ", texts(activity.getWindow().getDecorView()));
        System.out.println(shown.isEmpty() ? "(no text)" : shown);
        if (dialog != null) {
            System.out.println("--- dialog");
            System.out.println(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(activity.getWindow().getDecorView(), canvas, dm, true);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            draw(dialog.getWindow().getDecorView(), canvas, dm, false);
        }
        // target/screens beside target/classes (the build dir)
        File dir = new File(new File(System.getProperty("app.classes", "target/classes")).getParentFile(), "screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--> " + file.getPath());
    }

    /** Lays the window's view out (full screen, or wrapped and centred for a dialog) and draws it. */
    private static void draw(View root, Canvas canvas, DisplayMetrics dm, boolean fullScreen) {
        int mode = fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate((dm.widthPixels - root.getWidth()) / 2f, (dm.heightPixels - root.getHeight()) / 2f);
        root.draw(canvas);
        canvas.restoreToCount(save);
    }
}
