// Stand-in for the Pangle (bytedance openadsdk) ad SDK (not available here): init, which
// succeeds, and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static boolean init(Context context, TTAdConfig config) {
        return true;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
