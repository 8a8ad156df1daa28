package com.soltenor.ytnovel.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Display cutout (notch) handling for full-screen windows.
 */
public class NotchUtil {

    /**
     * Lets a full-screen window lay out into the cutout area on the short edges (Android 9 and
     * later), so the reader and splash screens are not letterboxed below the notch.
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
}
