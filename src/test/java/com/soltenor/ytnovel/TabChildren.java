/*
 * Stands in for LocalActivityManager under Robolectric, keeping each tab's activity in an
 * ActivityController keyed by tab id, plus the id of the tab shown last and whether the host is
 * resumed. startActivity pauses the tab shown before, creates and starts a tab's activity the
 * first time its id is seen, and resumes it while the host is resumed. The dispatch methods pass
 * the host's pause and resume to the shown tab only, and its stop and destroy to every tab.
 */
package com.soltenor.ytnovel;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host side of TabActivity's embedded activities. On a device LocalActivityManager launches
 * each tab's activity through ActivityThread, which Robolectric doesn't run; here each tab's
 * activity is driven through Robolectric's ActivityController instead, with the same lifecycle:
 * created on first show, paused when another tab shows, resumed, stopped and destroyed with the
 * TabActivity.
 */
@Implements(LocalActivityManager.class)
public class TabChildren {

    /**
     * Read only for its mParent, the TabActivity that owns this manager, which each new tab
     * activity is given.
     */
    @RealObject
    private LocalActivityManager realManager;
    /**
     * Insertion order means stop and destroy reach the tabs in the order they were first shown.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    /**
     * Null before the first tab is shown and again after destroy; getCurrentActivity then returns
     * null.
     */
    private String current;
    /**
     * Starts true so a tab shown before any dispatchPause is resumed at once.
     */
    private boolean resumed = true;

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> shown = current == null ? null : children.get(current);
        ActivityController<? extends Activity> child = children.get(id);
        // Showing the tab that is already current does not pause it first.
        if (shown != null && shown != child) {
            shown.pause();
        }
        if (child == null) {
            try {
                // The class comes from the intent's component name; an unknown name is rethrown as
                // IllegalStateException.
                Class<? extends Activity> cls = (Class<? extends Activity>)
                        Class.forName(intent.getComponent().getClassName());
                child = Robolectric.buildActivity(cls, intent).create();
                // as on a device, the tab's activity has the TabActivity as its parent
                ReflectionHelpers.setField(child.get(), "mParent",
                        ReflectionHelpers.getField(realManager, "mParent"));
                // Started and post-created with no saved state.
                child.start().postCreate(null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            children.put(id, child);
        }
        current = id;
        // While the host is paused, a new or switched-to tab stays started but not resumed until
        // dispatchResume.
        if (resumed) {
            child.resume().postResume();
        }
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : children.get(current).get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (current != null) {
            children.get(current).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        if (current != null) {
            children.get(current).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.destroy();
        }
        // Cleared so a later startActivity builds a fresh activity for every id.
        children.clear();
        current = null;
    }

    @Implementation
    protected void removeAllActivities() {
        dispatchDestroy(true);
    }
}
