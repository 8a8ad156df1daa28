package com.soltenor.ytnovel.util;

import com.soltenor.ytnovel.activity.ActivityFrame;

/**
 * Extra set-up the 我的 screens run once their views are ready (ActivityFrame.initOver).
 */
public class ActivityInitHelper {

    /**
     * Nothing in this build needs extra set-up on these screens, so this does nothing.
     */
    public static void init(ActivityFrame activity) {
    }
}
