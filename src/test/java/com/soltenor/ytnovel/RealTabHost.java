package com.soltenor.ytnovel;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ActivityGroup, TabActivity, TabHost and TabSpec shadows keeps the tabs to itself and leaves the platform TabHost
 * half set up (ActivityMainTab's clearAllTabs then fails). These empty shadows take their place, so
 * the platform TabHost runs as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for ActivityGroup, whose platform code asks its LocalActivityManager. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** Likewise for TabActivity, whose platform getTabHost sets the TabHost up. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** Likewise for the tab specs, whose indicators and contents the platform TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
