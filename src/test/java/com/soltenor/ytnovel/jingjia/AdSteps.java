package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesOnlineConfigUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** Steps shared by the ad tests (A12): the start on the install day or a later day, and what the ads leave. */
abstract class AdSteps extends AppTestBase {

    protected ActivityController<ActivityMainTab> main;

    /**
     * A start on a later day than the install day, after an hour of counted use, with the review
     * flag the server gave an earlier start: what MyApp.onCreate runs then (its consented init).
     */
    protected void laterDay() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.putInt("privacyPrompt", 1);
        prefs.putString("installDate", "2025-03-01");
        prefs.putLong("useTime", 3600);
        prefs.putInt("appStatus", 0);
        initAsOnCreate();
    }

    /** The online config an earlier start fetched from the server (given as plain JSON). */
    protected void onlineConfig(String json) {
        server.setReply("/BestNovel/getAppOnlineConfig.php",
                "{\"status\":\"SUCCESS\",\"value\":" + json + ",\"encoding\":\"decodeKey\"}");
        OnlineConfigManager.getInstance().updateOnlineConfig();
        waitUntil(() -> PreferencesOnlineConfigUtil.getInstance(app).getLong("lastUpdateTime") > 0);
    }

    /**
     * Starts from the launcher (agreeing to the privacy dialog on a first start) and follows it to
     * the main tabs; the launcher then goes away, as on a device.
     */
    protected ActivityMainTab start() {
        ActivityController<ActivityLoading> loading = Robolectric.buildActivity(ActivityLoading.class,
                new Intent(app, ActivityLoading.class)).setup();
        idle();
        if (!BusinessUtil.isAgreePrivacy()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        }
        waitUntil(() -> shadowOf(loading.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(ActivityMainTab.class.getName(), started.getComponent().getClassName());
        assertTrue(loading.get().isFinishing());
        loading.pause();
        main = Robolectric.buildActivity(ActivityMainTab.class, started).setup();
        loading.stop().destroy();
        idle();
        return main.get();
    }

    /** Taps a tab of the main tabs and returns the activity it shows. */
    protected Activity showTab(int index) {
        main.get().getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        idle();
        return main.get().getCurrentActivity();
    }

    /** The first shown TextView whose whole text is the given one, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps a shown text: its nearest clickable view, or the list row holding it. */
    protected static void click(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) throw new AssertionError("no text " + text + " in " + text(activity));
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) parent;
        }
        view.performClick();
        idle();
    }

    protected static List<StubServer.Request> auctionLogs() {
        return server.getRequests("/BestNovel/addJingJiaLog.php");
    }

    /** The message of the shown app dialog (DialogUtil's one/two-button dialogs), or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }
}
